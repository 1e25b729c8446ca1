/*
 * Builds the schedule page for a page request. The booking id and page id go into the fragment's
 * arguments, and the shared request manager is first prepared with the application context.
 */
package com.branelor.modules.scbooking;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageRequest;

public class ModuleDelegate extends BaseModuleDelegate {
    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageRequest pageRequest) {
        Bundle bundle = new Bundle();
        bundle.putString("booking_id", (String) pageRequest.getParams().get("booking_id"));
        bundle.putString("PAGE_ID", pageRequest.getPageId());
        RequestManager.getInstance().init(context.getApplicationContext());
        return new FragmentInfo(ScheduleFragment.class.getName(), bundle);
    }
}
