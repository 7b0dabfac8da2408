/*
 * Draws a texture as a full-screen quad with a small GLSL ES 3.0 program. The factories choose the
 * texture target and fragment shader: a plain 2D sampler, an external OES sampler, or an external
 * sampler that writes YUV. The order of calls is fixed: initialize, then render any number of
 * times, then terminate, and check() enforces it. All GL calls need a current GL context on the
 * calling thread. render binds the program, vertex arrays, texture unit 0 and texture matrix,
 * draws six vertices, then unbinds everything again.
 */
package com.htc.vr.core

import android.opengl.GLES11Ext
import android.opengl.GLES30
import java.nio.FloatBuffer

/**
 * The constructor is private, so instances come only from create or createExternal, which always
 * pass the target explicitly.
 */
class TextureRenderer private constructor(private val mTarget: Int = GLES30.GL_TEXTURE_2D, private val mFragmentShader: String) {

    /**
     * These three buffers are the defaults that render uses when the caller passes none. They
     * start as the shared read-only companion buffers.
     */
    var positionBuffer: FloatBuffer = DEFAULT_POSITIONS

    var texCoordinatesBuffer: FloatBuffer = DEFAULT_TEXCOORDINATES

    var texMatrixBuffer: FloatBuffer = DEFAULT_TEXMATRIX

    private var mProgram: Int = 0
    private var aPosition: Int = 0
    private var aTexCoordinate: Int = 0
    private var uTexture: Int = 0
    private var uTextureMatrix: Int = 0

    var initialized: Boolean = false
        private set

    fun initialize() {
        // Calling initialize a second time without terminate throws IllegalStateException.
        check(!initialized)
        initialized = true

        mProgram = GLHelper.loadProgram(VERTEX_SHADER, mFragmentShader)

        // Locations are looked up by name, so these strings must match the identifiers declared in
        // the shader sources.
        aPosition = GLES30.glGetAttribLocation(mProgram, "aPosition")
        GLHelper.checkError()

        aTexCoordinate = GLES30.glGetAttribLocation(mProgram, "aTexCoordinate")
        GLHelper.checkError()

        uTexture = GLES30.glGetUniformLocation(mProgram, "uTexture")
        GLHelper.checkError()

        uTextureMatrix = GLES30.glGetUniformLocation(mProgram, "uTextureMatrix")
        GLHelper.checkError()
    }

    fun terminate() {
        check(initialized)
        initialized = false

        GLES30.glDeleteProgram(mProgram)
        GLHelper.checkError()

        mProgram = 0
    }

    /**
     * textureID must be a texture created for mTarget: a 2D texture for create() and an external
     * OES texture for createExternal().
     */
    fun render(textureID: Int,
               position: FloatBuffer = positionBuffer,
               texCoords: FloatBuffer = texCoordinatesBuffer,
               texMatrix: FloatBuffer = texMatrixBuffer) {
        check(initialized)

        GLES30.glUseProgram(mProgram)
        GLHelper.checkError()

        GLES30.glEnableVertexAttribArray(aPosition)
        GLHelper.checkError()

        GLES30.glEnableVertexAttribArray(aTexCoordinate)
        GLHelper.checkError()

        // Each vertex takes two tightly packed floats (stride 0), for both position and texture
        // coordinates.
        GLES30.glVertexAttribPointer(aPosition, 2, GLES30.GL_FLOAT, false, 0, position)
        GLHelper.checkError()

        GLES30.glVertexAttribPointer(aTexCoordinate, 2, GLES30.GL_FLOAT, false, 0, texCoords)
        GLHelper.checkError()

        // The texture is bound to unit 0 and uTexture is set to 0 below, so the sampler reads that
        // unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLHelper.checkError()

        GLES30.glBindTexture(mTarget, textureID)
        GLHelper.checkError()

        GLES30.glUniform1i(uTexture, 0)
        GLHelper.checkError()

        // One 4x4 matrix, not transposed, so it is read in column-major order. The identity
        // default leaves coordinates unchanged.
        GLES30.glUniformMatrix4fv(uTextureMatrix, 1, false, texMatrix)
        GLHelper.checkError()

        // Six vertices make two triangles, so each vertex buffer must hold at least 12 floats.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 6)
        GLHelper.checkError()

        // Unbinding and disabling in reverse order leaves this renderer's bindings cleared for
        // other GL code.
        GLES30.glBindTexture(mTarget, 0)
        GLHelper.checkError()

        GLES30.glDisableVertexAttribArray(aTexCoordinate)
        GLHelper.checkError()

        GLES30.glDisableVertexAttribArray(aPosition)
        GLHelper.checkError()

        GLES30.glUseProgram(0)
        GLHelper.checkError()
    }

    companion object {
        /**
         * The two triangles (-1,1),(-1,-1),(1,1) and (-1,-1),(1,-1),(1,1) cover all of clip space.
         */
        val DEFAULT_POSITIONS: FloatBuffer = floatArrayOf(
                -1f, 1f,
                -1f, -1f,
                1f, 1f,
                -1f, -1f,
                1f, -1f,
                1f, 1f
        ).let(GLHelper::createDirectBuffer).asReadOnlyBuffer()

        /**
         * Paired index by index with DEFAULT_POSITIONS, so clip corner (-1,1) samples texture
         * (0,1) and (1,-1) samples (1,0).
         */
        val DEFAULT_TEXCOORDINATES: FloatBuffer = floatArrayOf(
                0f, 1f,
                0f, 0f,
                1f, 1f,
                0f, 0f,
                1f, 0f,
                1f, 1f
        ).let(GLHelper::createDirectBuffer).asReadOnlyBuffer()

        val DEFAULT_TEXMATRIX: FloatBuffer = floatArrayOf(
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f
        ).let(GLHelper::createDirectBuffer).asReadOnlyBuffer()

        fun create(): TextureRenderer {
            return TextureRenderer(GLES30.GL_TEXTURE_2D, FRAGMENT_SHADER)
        }

        /**
         * With extYuv true, the shader outputs the sampled YUV values unconverted through
         * GL_EXT_YUV_target.
         */
        fun createExternal(extYuv: Boolean = false): TextureRenderer {
            return TextureRenderer(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, if (extYuv) FRAGMENT_SHADER_OES_YUV else FRAGMENT_SHADER_OES)
        }
    }
}

/**
 * The vertex shader extends aTexCoordinate to (s,t,0,1), multiplies it by uTextureMatrix and keeps
 * xy. The positions pass through unchanged.
 */
internal const val VERTEX_SHADER = "#version 300 es                                    \nuniform mat4 uTextureMatrix;                       \nin vec2 aPosition;                                 \nin vec2 aTexCoordinate;                            \nout vec2 vTexCoordinate;                           \nvoid main() {                                      \n  vec4 texCoord = vec4(aTexCoordinate, 0, 1);      \n  vTexCoordinate = (uTextureMatrix * texCoord).xy; \n  gl_Position = vec4(aPosition, 0, 1);             \n}"

internal const val FRAGMENT_SHADER = "#version 300 es                                 \nprecision mediump float;                        \nuniform sampler2D uTexture;                     \nin vec2 vTexCoordinate;                         \nout vec4 outColor;                              \nvoid main() {                                   \n  outColor = texture(uTexture, vTexCoordinate); \n}"

internal const val FRAGMENT_SHADER_OES = "#version 300 es                                      \n#extension GL_OES_EGL_image_external_essl3 : require \nprecision mediump float;                             \nuniform samplerExternalOES uTexture;                 \nin vec2 vTexCoordinate;                              \nout vec4 outColor;                                   \nvoid main() {                                        \n  outColor = texture(uTexture, vTexCoordinate);      \n}"

internal const val FRAGMENT_SHADER_OES_YUV = "#version 300 es                                     \n#extension GL_EXT_YUV_target : require              \nprecision mediump float;                            \nuniform __samplerExternal2DY2YEXT uTexture;         \nin vec2 vTexCoordinate;                             \nlayout (yuv) out vec3 outColor;                     \nvoid main() {                                       \n  vec3 yuv = texture(uTexture, vTexCoordinate).xyz; \n  // vec3 rgb = yuv_2_rgb(yuv, itu_601);            \n  // vec3 blue = vec3(0, 0, rgb.b);                 \n  // outColor = rgb_2_yuv(blue, itu_601);           \n  outColor = yuv;                                   \n}"
