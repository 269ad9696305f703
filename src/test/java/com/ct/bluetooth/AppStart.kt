/*
 * A Robolectric test of the app's launch path. It starts ApiServer, finds the manifest's launcher
 * activity through the package manager, builds it with setup() and drains the main looper. It then
 * prints each visible text that is not blank, from the window and from every dialog that is
 * showing. Last, it renders the window, with those dialogs centred over it, into target/start.png.
 */
package com.ct.bluetooth

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import standin.api.ApiServer
import java.io.File

/**
 * The start (see README): the app as Android starts it, its Application and then the manifest's
 * launcher, against the API stand-in. Prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        ApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The launch intent's component names the launcher class, which is loaded by reflection
        // and narrowed to Activity so that buildActivity accepts it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(Activity::class.java), launch).setup().get()
        // This runs the work posted during start-up, so dialogs and fragments it adds exist before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        println("Screen: " + activity.javaClass.name)
        printTexts(decor)
        dialogs().forEach { printTexts(it) }
        // coerceAtLeast(1) keeps createBitmap from failing when the decor was never laid out to a
        // size and has a width or height of 0.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        for (dialog in dialogs()) {
            canvas.save()
            // Dialog windows are not part of the decor, so each one is drawn centred by hand: a
            // decor 1080 wide with a dialog 800 wide gives an x offset of 140.
            canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }

    /**
     * This keeps only the dialogs still showing, and only those that have a window.
     */
    private fun dialogs(): List<View> = org.robolectric.shadows.ShadowDialog.getShownDialogs()
        .filter { it.isShowing }.mapNotNull { it.window?.decorView }

    private fun printTexts(view: View) {
        // A hidden subtree is skipped as a whole; ViewGroups are walked depth first.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
