// Stand-in for the Weex SDK (org.apache.weex, not served): the drawable loader type InitConfig takes.
package org.apache.weex.adapter;

/**
 * Empty here, while the Weex SDK's interface declares a setDrawable method for loading drawables.
 */
public interface IDrawableLoader {
}
