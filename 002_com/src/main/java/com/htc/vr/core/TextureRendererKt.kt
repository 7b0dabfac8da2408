@file:JvmName("TextureRendererKt")

package com.htc.vr.core

/**
 * Attribute and uniform names must match the lookups in initialize(). The texture coordinate
 * becomes (s,t,0,1) before the matrix; identity leaves (1,0) as (1,0).
 */
internal const val VERTEX_SHADER = "#version 300 es                                    \nuniform mat4 uTextureMatrix;                       \nin vec2 aPosition;                                 \nin vec2 aTexCoordinate;                            \nout vec2 vTexCoordinate;                           \nvoid main() {                                      \n  vec4 texCoord = vec4(aTexCoordinate, 0, 1);      \n  vTexCoordinate = (uTextureMatrix * texCoord).xy; \n  gl_Position = vec4(aPosition, 0, 1);             \n}"

internal const val FRAGMENT_SHADER = "#version 300 es                                 \nprecision mediump float;                        \nuniform sampler2D uTexture;                     \nin vec2 vTexCoordinate;                         \nout vec4 outColor;                              \nvoid main() {                                   \n  outColor = texture(uTexture, vTexCoordinate); \n}"

/**
 * samplerExternalOES needs this extension and pairs with the GL_TEXTURE_EXTERNAL_OES target.
 */
internal const val FRAGMENT_SHADER_OES = "#version 300 es                                      \n#extension GL_OES_EGL_image_external_essl3 : require \nprecision mediump float;                             \nuniform samplerExternalOES uTexture;                 \nin vec2 vTexCoordinate;                              \nout vec4 outColor;                                   \nvoid main() {                                        \n  outColor = texture(uTexture, vTexCoordinate);      \n}"

/**
 * layout(yuv) writes raw YUV to a YUV render target, which needs GL_EXT_YUV_target support.
 */
internal const val FRAGMENT_SHADER_OES_YUV = "#version 300 es                                     \n#extension GL_EXT_YUV_target : require              \nprecision mediump float;                            \nuniform __samplerExternal2DY2YEXT uTexture;         \nin vec2 vTexCoordinate;                             \nlayout (yuv) out vec3 outColor;                     \nvoid main() {                                       \n  vec3 yuv = texture(uTexture, vTexCoordinate).xyz; \n  // vec3 rgb = yuv_2_rgb(yuv, itu_601);            \n  // vec3 blue = vec3(0, 0, rgb.b);                 \n  // outColor = rgb_2_yuv(blue, itu_601);           \n  outColor = yuv;                                   \n}"
