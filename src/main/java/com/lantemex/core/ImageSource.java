package com.lantemex.core;

/**
 * Where a loaded image came from.
 */
class ImageSource {
    enum LoadedFrom {
        DISK
    }
}
