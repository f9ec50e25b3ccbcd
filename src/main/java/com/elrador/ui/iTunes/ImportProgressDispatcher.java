/*
 * Empty interface with no methods; declares nothing to implement yet.
 */
package com.elrador.ui.iTunes;

public interface ImportProgressDispatcher {
}
