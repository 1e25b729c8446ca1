/*
 * Callbacks that report an add or remove request for an adapter position.
 */
package com.branelor.modules.scarcore.ui;

public interface ItemActionListener {
    void onRemove(int position);
    void onAdd(int position);
}
