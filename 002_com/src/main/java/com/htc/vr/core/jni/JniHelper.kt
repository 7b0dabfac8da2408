/*
 * Turns Kotlin properties and functions into JNI field and method IDs. Each reference is first
 * mapped to its Java Field or Method. The declaring class, the name and a type signature from
 * ReflectionHelper then go to a native lookup, which returns the ID as a Long.
 */
package com.htc.vr.core.jni

import com.htc.vr.core.ReflectionHelper
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaMethod

object JniHelper {

	@JvmStatic
	private external fun nGetFieldID(clazz: Class<*>, name: String, signature: String): Long

	@JvmStatic
	private external fun nGetMethodID(clazz: Class<*>, name: String, signature: String): Long

	fun getFieldID(property: KProperty<*>): Long {
		// The !! throws NullPointerException when the property has no backing Java field.
		val field = property.javaField!!
		return getFieldID(field)
	}

	fun getFieldID(field: Field): Long = nGetFieldID(field.declaringClass, field.name, ReflectionHelper.getSignature(field.type))

	fun getMethodID(function: KFunction<*>): Long {
		val method = function.javaMethod!!
		return getMethodID(method)
	}

	fun getMethodID(method: Method): Long = nGetMethodID(method.declaringClass, method.name, ReflectionHelper.getSignature(method))
}
