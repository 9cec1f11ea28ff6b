/*
 * Callback that fills an inflated or recycled item view for one position.
 */
package com.dalsanex.boxtop.controls;

import android.view.View;

public interface ICellRenderer<T> {
    void render( T source, int position, View itemView );
}
