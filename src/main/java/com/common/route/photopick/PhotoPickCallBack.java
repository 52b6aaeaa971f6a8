package com.common.route.photopick;

public interface PhotoPickCallBack {
}
