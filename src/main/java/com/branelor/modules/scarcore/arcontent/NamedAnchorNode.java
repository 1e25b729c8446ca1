/*
 * A Sceneform anchor node that also stores a name given at construction, kept in a private field
 * with no accessor in this class.
 */
package com.branelor.modules.scarcore.arcontent;

import com.google.ar.core.Anchor;
import com.google.ar.sceneform.AnchorNode;

public class NamedAnchorNode extends AnchorNode {

    private String name;

    public NamedAnchorNode(String name, Anchor anchor) {
        super(anchor);
        this.name = name;
    }
}
