/*
 * Draws one cyan triangle over a screen cleared to blue, using OpenGL ES 2.0. initialize compiles
 * the program and looks up its locations. render and terminate then use them. The initialized flag
 * enforces this order, because each method checks it and throws IllegalStateException when it is
 * out of order.
 */
package com.htc.vr.core

import android.opengl.GLES20

class SimpleTriangleRenderer {

    var initialized = false
        private set

    private var mProgram: Int = 0
    private var aPosition: Int = 0
    private var uColor: Int = 0

    fun initialize()
    {
        // The flag is set before any GL work, so if loading the program throws, the renderer still
        // counts as initialized.
        check(!initialized)
        initialized = true

        mProgram = GLHelper.loadProgram(SIMPLE_VERTEX_SHADER, SIMPLE_FRAGMENT_SHADER)
        aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition").GLThrowOnFail()
        uColor = GLES20.glGetUniformLocation(mProgram, "uColor").GLThrowOnFail()
    }

    fun terminate()
    {
        check(initialized)
        initialized = false

        GLES20.glDeleteProgram(mProgram).GLThrowOnFail()
        // aPosition and uColor keep their old values, and the next initialize queries them again.
        mProgram = 0
    }

    fun render()
    {
        check(initialized)

        GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f).GLThrowOnFail()
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT).GLThrowOnFail()
        GLES20.glUseProgram(mProgram).GLThrowOnFail()
        // Two floats per vertex with stride 0 means tightly packed, read straight from the
        // client-side direct buffer.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, VERTICES).GLThrowOnFail()
        GLES20.glEnableVertexAttribArray(aPosition).GLThrowOnFail()
        GLES20.glUniform4f(uColor, 0f, 1f, 1f, 1f).GLThrowOnFail()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3).GLThrowOnFail()
        // Turns off the attribute array and unbinds the program so the next draw does not inherit
        // them.
        GLES20.glDisableVertexAttribArray(aPosition).GLThrowOnFail()
        GLES20.glUseProgram(0).GLThrowOnFail()
    }
}

/**
 * Passes the 2D position straight to clip space with z set to 0 and w set to 1.
 */
internal const val SIMPLE_VERTEX_SHADER = "attribute vec2 aPosition;              \n" +
		"void main(){                           \n" +
		"  gl_Position = vec4(aPosition, 0, 1); \n" +
		"}"

internal const val SIMPLE_FRAGMENT_SHADER = "precision mediump float; \n" +
		"uniform vec4 uColor;     \n" +
		"void main(){             \n" +
		"  gl_FragColor = uColor; \n" +
		"}"

/**
 * Clip-space vertices: the apex at (0, 0.5), bottom-left at (-0.5, -0.5) and bottom-right at (0.5,
 * -0.5).
 */
internal val VERTICES = GLHelper.createDirectBuffer(floatArrayOf(
		0.0f, 0.5f,
		-0.5f, -0.5f,
		0.5f, -0.5f
))
