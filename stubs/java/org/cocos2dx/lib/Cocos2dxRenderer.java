// Stand-in for cocos2d-x's renderer (an engine, not rebuilt here): it draws nothing.
package org.cocos2dx.lib;

/**
 * Implements no GL renderer interface here.
 */
public class Cocos2dxRenderer {
}
