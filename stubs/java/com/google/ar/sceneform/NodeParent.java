// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

/** What holds nodes: the scene and the nodes themselves. */
public abstract class NodeParent {
    final List<Node> children = new ArrayList<>();

    public void addChild(Node child) {
        child.setParent(this);
    }

    public List<Node> getChildren() {
        // Returns the live list, which callers could change, while Sceneform's is read-only.
        return children;
    }

    /** The first node of that name in this tree, depth first; null when none. */
    public Node findByName(String name) {
        for (Node child : children) {
            if (name != null && name.equals(child.getName())) {
                return child;
            }
            Node found = child.findByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
