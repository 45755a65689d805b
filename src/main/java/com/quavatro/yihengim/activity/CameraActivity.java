package com.quavatro.yihengim.activity;

import com.quavatro.yihengim.activity.photo.TakePhotoActivity;

/**
 * The camera screen under the name the chat and the OA page start it by: extra "size", result
 * "big_pic_filename", as TakePhotoActivity.
 */
public class CameraActivity extends TakePhotoActivity {
}
