/*
 * Inflates a signature screen whose pad view collects touch strokes into a single Path. The clear
 * button resets the pad, and the save button finishes the hosting activity with the rendered pad
 * encoded by VehicleBusHelper, or with a cancelled result. The pad's isEmpty flag, cleared by
 * touch input and set again by clear, chooses between the two results.
 */
package com.solnonia.vtlib.signature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.R
import com.solnonia.vtlib.util.VehicleBusHelper

/**
 * Lets the user draw a signature. OK returns it to the caller as a base64 PNG under
 * EXTRA_SIGNATURE_RESULT_KEY (RESULT_OK); OK on an empty pad returns RESULT_CANCELED.
 */
class SignatureFragment : Fragment() {

    /**
     * Set in onCreateView; both button listeners read it, so they work only after the view is
     * created.
     */
    private lateinit var pad: SignaturePad

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_signature, container, false)
        pad = view.findViewById(R.id.signaturePad)
        view.findViewById<View>(R.id.btnClearSignature).setOnClickListener { pad.clear() }
        view.findViewById<View>(R.id.btnSaveSignature).setOnClickListener { returnSignature() }
        return view
    }

    private fun returnSignature() {
        val activity = requireActivity()
        // A single tap counts as drawing, because its ACTION_UP adds a line to the press point and
        // clears isEmpty.
        if (pad.isEmpty) {
            activity.setResult(Activity.RESULT_CANCELED)
        } else {
            val result = Intent()
            result.putExtra(EXTRA_SIGNATURE_RESULT_KEY, VehicleBusHelper.encodeBitmapToBase64(pad.toBitmap()))
            activity.setResult(Activity.RESULT_OK, result)
        }
        // Runs on both branches, so the caller receives a result either way.
        activity.finish()
    }

    /**
     * Draws the strokes of a finger or stylus in black on white.
     */
    class SignaturePad(context: Context, attrs: AttributeSet?) : View(context, attrs) {

        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // Four density-independent pixels, so on a screen of density 2.0 the stroke is 8
            // pixels wide.
            strokeWidth = 4 * context.resources.displayMetrics.density
        }

        var isEmpty = true
            private set

        fun clear() {
            path.reset()
            isEmpty = true
            invalidate()
        }

        fun toBitmap(): Bitmap {
            // Before layout the width and height are 0, which createBitmap rejects; the floor of 1
            // yields a 1×1 white bitmap instead.
            val bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // An ARGB_8888 bitmap starts transparent, and the path alone has no background, so the
            // white fill is needed.
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Returning true on ACTION_DOWN is what makes the view receive the following MOVE and
            // UP events; other actions return false and skip the redraw.
            when (event.actionMasked) {
                // Starts a new stroke without marking the pad as drawn on.
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    path.lineTo(event.x, event.y)
                    isEmpty = false
                }
                else -> return false
            }
            invalidate()
            return true
        }
    }

    companion object INSTANCE {
        const val EXTRA_SIGNATURE_RESULT_KEY = "EXTRA_SIGNATURE_RESULT_KEY"

        fun newInstance(): SignatureFragment = SignatureFragment()
    }
}
