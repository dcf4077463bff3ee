/*
 * Numeric channel codes; channel() always reports the Android code, which is 1.
 */
package com.telriro.teacher.base.bean

enum class ChannelNo(var type:Int) {
  ANDROID(1),
  HW(5),
    IOS(2);

  companion object {
      val android: Int
      get() = ANDROID.type
      val hW: Int
          get() = HW.type

      fun channel(): Int {
         return  ChannelNo.android
      }
  }

}
