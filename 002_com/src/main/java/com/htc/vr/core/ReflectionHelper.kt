/*
 * Builds JVM type descriptors and method signatures through reflection. It also turns a Binder
 * into its typed interface: it first checks the binder's descriptor, then calls the nested Stub
 * class's asInterface reflectively.
 */
package com.htc.vr.core

import android.os.IBinder
import android.os.IInterface
import java.lang.reflect.Method
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaMethod

object ReflectionHelper {
	fun getSignature(clazz: Class<*>): String {
		// Arrays recurse on their component type, so int[][] gives "[[I".
		if (clazz.isArray) {
			val componentType = clazz.componentType
			return "[${getSignature(componentType)}"
		}

		return if (clazz == Byte::class.javaPrimitiveType) "B"
		else if (clazz == Char::class.javaPrimitiveType) "C"
		else if (clazz == Short::class.javaPrimitiveType) "S"
		else if (clazz == Int::class.javaPrimitiveType) "I"
		else if (clazz == Long::class.javaPrimitiveType) "J"
		else if (clazz == Float::class.javaPrimitiveType) "F"
		else if (clazz == Double::class.javaPrimitiveType) "D"
		else if (clazz == Boolean::class.javaPrimitiveType) "Z"
		else if (clazz == Void::class.java) "Ljava/lang/Void;"
		else if (clazz == Void.TYPE) "V"
		else {
			// java.lang.String gives "Ljava/lang/String;", and a nested class keeps its '$'
			// separator from Class.name.
			val name = clazz.name
			"L${name.replace(".", "/")};"
		}
	}

	/**
	 * A method taking (int, String) and returning void gives "(ILjava/lang/String;)V".
	 */
	fun getSignature(method: Method) = buildString {
		append('(')
		method.parameterTypes.forEach {
			append(getSignature(it))
		}
		append(')')
		append(getSignature(method.returnType))
	}

	/**
	 * The !! throws when the function has no backing Java method.
	 */
	fun <T: Any> getSignature(function: KFunction<T?>) = getSignature(function.javaMethod!!)

	inline fun <reified T : IInterface> asInterface(binder: IBinder?): T? {
		return if (binder == null) null else asInterface(binder, T::class.java) as T
	}

	fun asInterface(binder: IBinder, clazz: Class<out IInterface>): IInterface {
		// Throws IllegalArgumentException when the binder's descriptor differs from the
		// interface's canonical name.
		require(binder.interfaceDescriptor == clazz.canonicalName) {
			"expect interface ${clazz.canonicalName} but got ${binder.interfaceDescriptor}"
		}

		// first throws NoSuchElementException if there is no nested Stub class or it has no
		// asInterface method.
		return (clazz.classes.first { it.simpleName == "Stub" }
				.methods.first { it.name == "asInterface" }
				.invoke(null, binder)) as IInterface
	}
}

/**
 * Unlike the nullable helper, this one requires a non-null receiver and casts the result to a
 * non-null T.
 */
inline fun <reified T : IInterface> IBinder.asInterface(): T
		= (ReflectionHelper.asInterface(this, T::class.java)) as T
