/*
 * A marker annotation for classes that is kept only in source code.
 */
package com.htc.xr.annotation

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class NoArg
