@file:JvmName("SimpleTriangleRendererKt")

package com.htc.vr.core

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
 * Three x,y pairs in clip space, apex at top. GLES20 requires a direct buffer for client-side
 * vertex pointers.
 */
internal val VERTICES = GLHelper.createDirectBuffer(floatArrayOf(
		0.0f, 0.5f,
		-0.5f, -0.5f,
		0.5f, -0.5f
))
