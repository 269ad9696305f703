package com.ct.watch.activitys.my

/** A row of the wheel dialog (WheelDialogView). */
class WheelDialogItem(var name: String?)
