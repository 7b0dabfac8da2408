/*
 * Wraps GLES20 calls and turns zero handles or pending GL errors into `RuntimeException`, so it
 * must run on a thread with a current GL context. `loadProgram` builds on `createProgram` and
 * `loadShader`: it compiles both shaders, attaches and links them, then detaches and deletes the
 * shaders and returns only the program handle. Each failure path deletes the objects created so
 * far before throwing. The buffer helpers build native-order float buffers for vertex data.
 */
package com.htc.vr.core

import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object GLHelper {
    fun createProgram(): Int = GLES20.glCreateProgram().apply {
        if (this == 0) {
            throw RuntimeException("glCreateProgram failed")
        }
    }

    /**
     * Reads a single value into a one-element array and returns that element after the error
     * check.
     */
    fun getProgram(program: Int, param: Int): Int = IntArray(1).apply {
        GLES20.glGetProgramiv(program, param, this, 0)
        checkError()
    }[0]

    fun createShader(shaderType: Int): Int = GLES20.glCreateShader(shaderType).apply {
        if (this == 0) {
            throw RuntimeException("glCreateShader failed")
        }
    }

    fun getShader(shader: Int, param: Int): Int = IntArray(1).apply {
        GLES20.glGetShaderiv(shader, param, this, 0)
        checkError()
    }[0]

    fun genTexture(): Int = IntArray(1).apply {
        GLES20.glGenTextures(1, this, 0)
        checkError()
    }[0]

    fun deleteTexture(textureID: Int) = GLES20.glDeleteTextures(1, intArrayOf(textureID), 0).apply {
        checkError()
    }

    fun loadShader(shaderType: Int, source: String): Int = createShader(shaderType).apply {
        GLES20.glShaderSource(this, source)
        checkError()
        GLES20.glCompileShader(this)
        checkError()
        val status = getShader(this, GLES20.GL_COMPILE_STATUS)
        // On a compile failure the shader is deleted before throwing, so the caller gets no handle
        // to clean up.
        if (status == GLES20.GL_FALSE) {
            GLES20.glDeleteShader(this)
            throw RuntimeException("failed to compile shader")
        }
    }

    fun loadProgram(vertexShaderSource: String, fragmentShaderSource: String): Int {
        return createProgram().apply {
            val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
            // If the fragment shader fails, the vertex shader and the program are deleted before
            // rethrowing.
            val fragmentShader = try {
                loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)
            } catch (e: RuntimeException) {
                GLES20.glDeleteShader(vertexShader)
                GLES20.glDeleteProgram(this)
                throw e
            }
            GLES20.glAttachShader(this, vertexShader)
            checkError()
            GLES20.glAttachShader(this, fragmentShader)
            checkError()
            GLES20.glLinkProgram(this)
            checkError()
            val linkStatus = getProgram(this, GLES20.GL_LINK_STATUS)
            if (linkStatus == GLES20.GL_FALSE) {
                GLES20.glDeleteShader(fragmentShader)
                GLES20.glDeleteShader(vertexShader)
                GLES20.glDeleteProgram(this)
                throw RuntimeException("failed to link program")
            }
            // After a successful link the program keeps the linked code, so the shaders can be
            // detached and deleted. The caller then owns only the program id.
            GLES20.glDetachShader(this, fragmentShader)
            checkError()
            GLES20.glDetachShader(this, vertexShader)
            checkError()
            GLES20.glDeleteShader(fragmentShader)
            checkError()
            GLES20.glDeleteShader(vertexShader)
            checkError()
        }
    }

    fun checkError() {
        val error = GLES20.glGetError()
        // The thrown message carries the numeric error code from one `glGetError` call.
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException(String.format("GL error: %d", error))
        }
    }

    fun createDirectBuffer(array: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(array.size * Float.SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(array)
                    .apply {
                        // `put` leaves the position at the end of the data, so it is reset to make
                        // GL read from the first float.
                        position(0)
                    }

    /**
     * Builds two triangles as 6 vertices of 2 floats each, 12 floats in all: (left,top),
     * (left,bottom), (right,top), then (left,bottom), (right,bottom), (right,top).
     */
    fun createDirectBuffer(rect: RectF): FloatBuffer = createDirectBuffer(floatArrayOf(
            rect.left, rect.top,
            rect.left, rect.bottom,
            rect.right, rect.top,
            rect.left, rect.bottom,
            rect.right, rect.bottom,
            rect.right, rect.top))

    /**
     * Unlike the other getters, this one skips the error check.
     */
    fun getInteger(parameterName: Int) = IntArray(1).run {
        GLES20.glGetIntegerv(parameterName, this, 0)
        this[0]
    }

    fun dump() {
        Logger.i("GL_VERSION: " + GLES20.glGetString(GLES20.GL_VERSION))
        Logger.i("GL_VENDOR: " + GLES20.glGetString(GLES20.GL_VENDOR))
        Logger.i("GL_RENDERER: " + GLES20.glGetString(GLES20.GL_RENDERER))
        Logger.i("GL_EXTENSIONS: " + GLES20.glGetString(GLES20.GL_EXTENSIONS))
    }
}
