/*
 * Receives a drawable and bitmap pair from an Rx stream, installs the drawable as level 1 of the
 * LevelListDrawable, sizes its bounds to the bitmap, switches to that level, then sets the
 * TextView's text again and refreshes it.
 */
package com.lorvebex.android.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.widget.TextView
import io.reactivex.functions.Consumer

internal class LevelImageCallback(private val levelDrawable: LevelListDrawable, private val view: TextView?) :
    Consumer<Pair<Drawable?, Bitmap?>?> {
    override fun accept(imageResult: Pair<Drawable?, Bitmap?>?) {
        applyLevelImage(imageResult!!)
    }

    private fun applyLevelImage(result: Pair<Drawable?, Bitmap?>) {
        val dr: Drawable? = result.first
        val bitmap: Bitmap? = result.second
        // If either half is null, nothing changes; a null pair itself throws at the !! in accept.
        if (dr != null && bitmap != null) {
            levelDrawable.addLevel(1, 1, dr)
            levelDrawable.setBounds(0, 0, bitmap.width, bitmap.height)
            levelDrawable.setLevel(1)
            val text: CharSequence? = view?.text
            view?.setText(text)
            view?.refreshDrawableState()
        }
    }
}
