package com.facebook.login

/**
 * Keeps the dialog so the poll step can run against it later.
 */
class SchedulePollRunnable(val dialog: DeviceAuthDialog) : Runnable {
  override fun run() {
    // Runs the body of the lambda that DeviceAuthDialog.schedulePoll posts
    DeviceAuthDialog.`schedulePoll$lambda_3`(dialog)
  }
}
