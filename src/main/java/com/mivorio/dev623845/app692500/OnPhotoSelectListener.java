/*
 * A callback that receives the position of a chosen photo so that its detail can be opened.
 */
package com.mivorio.dev623845.app692500;

public interface OnPhotoSelectListener {
    void openPhotoDetail(int position);
}
