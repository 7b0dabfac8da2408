/*
 * Copies objects to and from android.os.Bundle by reflection over their declared fields, keyed by
 * field name. On the way in, putBundle sends each value through serializeInternal, which turns
 * lists into ArrayList, converts arrays element by element, replaces IInterface values with their
 * binder and turns data-class instances into nested Bundles via serialize. It then stores the
 * result under the matching Bundle type. On the way out, deserialize creates an instance with its
 * no-arg constructor and fills fields through convert, which rebuilds nested Bundles, binders,
 * arrays and generic lists from the field's declared type. toBundle, fromBundle and fromBundles
 * are the public entry points; they skip the data-class check and offer a per-field mapper
 * instead.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

object BundleHelper {
    /**
     * The branch is picked from the serialized value, not the original, so a data class lands in
     * the Parcelable branch as a Bundle and an IInterface lands in the IBinder branch as its
     * binder.
     */
    internal fun putBundle(bundle: Bundle, name: String, value: Any?) {
        val serialized = serializeInternal(value)
        when (serialized) {
            null -> {
                // The key is still written with a null value, so deserialize, which looks only at
                // keys that are present, will set the matching field to null.
                bundle.putSerializable(name, null)
            }
            is Size -> {
                bundle.putSize(name, serialized)
            }
            is SizeF -> {
                bundle.putSizeF(name, serialized)
            }
            is IBinder -> {
                bundle.putBinder(name, serialized)
            }
            is Parcelable -> {
                bundle.putParcelable(name, serialized)
            }
            is Serializable -> {
                // Boxed primitives, strings, the ArrayList from serializeList and any converted
                // array end up here, since Java arrays and ArrayList implement Serializable.
                bundle.putSerializable(name, serialized)
            }
            else -> {
                throw RuntimeException("Unsupported type: $value")
            }
        }
    }
    /**
     * Both overloads compile to putBundle(Bundle, String, Object) on the JVM, so one needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("putBundleTo")
    internal fun Bundle.putBundle(name: String, value: Any?) = putBundle(this, name, value)
    /**
     * Picks a branch from the array's declared component type, not from each element. An
     * Array<Any> holding data-class instances is therefore returned unchanged, while an Array<Foo>
     * of a data class becomes an array of Bundles with null elements kept.
     */
    private fun serializeArray(valueArray: Array<*>): Array<*> {
        val result: Array<*>
        val componentType = valueArray.javaClass.componentType
        if (Parcelable::class.java.isAssignableFrom(componentType)) {
            result = valueArray.map { it as Parcelable? }.toTypedArray()
        }
        else if (componentType.kotlin.isData) {
            result = valueArray.map {
                when (it) {
                    null -> {
                        null
                    }
                    else -> {
                        serialize(it)
                    }
                }
            }.toTypedArray()
        } else if (List::class.java.isAssignableFrom(componentType)) {
            result = valueArray.map { serializeList(it as List<*>) }.toTypedArray()
        } else if (componentType.isArray) {
            result = valueArray.map { serializeArray(it as Array<*>) }.toTypedArray()
        } else {
            result = valueArray
        }
        return result
    }
    /**
     * Each element is converted the same way as a single value, and the copy into ArrayList gives
     * a concrete Serializable list for putSerializable.
     */
    private fun serializeList(valueList: List<*>): ArrayList<*> {
        val list = valueList.map { serializeInternal(it) }
        return ArrayList(list)
    }
    // Converts lists, arrays, interfaces and data classes into forms a Bundle can hold.
    private fun serializeInternal(value: Any?): Any? {
        return when (value) {
            null -> {
                null
            }
            is List<*> -> {
                serializeList(value)
            }
            is Array<*> -> {
                serializeArray(value)
            }
            is IInterface -> {
                value.asBinder()
            }
            else -> {
                if (value.javaClass.kotlin.isData) {
                    serialize(value)
                } else {
                    value
                }
            }
        }
    }
    /**
     * Throws IllegalArgumentException for a non-data class. Only the class's own declared fields
     * are read, so fields from a superclass are not included. Static fields such as a companion
     * reference are dropped.
     */
    internal fun serialize(any: Any): Bundle {
        val bundle = Bundle()
        require(any.javaClass.kotlin.isData)
        val fields = any.javaClass.declaredFields.filterNot {
            Modifier.isStatic(it.modifiers)
        }
        fields.forEach { field ->
            field.isAccessible = true
            val ret = field.get(any)
            putBundle(bundle, field.name, ret)
        }
        return bundle
    }
    /**
     * Reverses the serialized forms using the declared target type. Any case it cannot map returns
     * the value unchanged, so an Integer aimed at an int field passes through and is unboxed by
     * field.set.
     */
    internal fun convert(value: Any?, targetType: Class<*>, genericType: Type? = null): Any? {
        val result: Any?
        when {
            value == null -> {
                result = null
            }
            value.javaClass == targetType -> {
                result = value
            }
            value is IBinder -> {
                // A binder received for an interface-typed field is wrapped back into that
                // interface. For any other target, the raw binder is kept.
                if (IInterface::class.java.isAssignableFrom(targetType)) {
                    result = ReflectionHelper.asInterface(value, targetType.asSubclass(IInterface::class.java))
                } else {
                    result = value
                }
            }
            value is Bundle -> {
                if (Bundle::class.java.isAssignableFrom(targetType)) {
                    result = value
                } else {
                    result = BundleHelper.deserialize(value, targetType)
                }
            }
            value is Array<*> -> {
                if (targetType.isArray) {
                    result = deserializeArray(value, targetType)
                } else {
                    result = value
                }
            }
            value is List<*> -> {
                // Only an exact List target is rebuilt, and genericType must then be non-null. A
                // field declared as ArrayList takes the else branch and keeps its elements
                // unconverted.
                if (targetType == List::class.java) {
                    result = deserializeList(value, genericType!!)
                } else {
                    result = value
                }
            }
            else -> {
                result = value
            }
        }
        return result
    }
    @Suppress("UNCHECKED_CAST")
    internal fun <T> Any?.convert(targetType: Class<T>): T = convert(this, targetType) as T
    /**
     * The array is created through reflection with the target component type, so for a Foo[] field
     * the result really is Foo[] rather than Object[] and can be assigned. Each element goes
     * through convert, so nested arrays and Bundles are rebuilt as well.
     */
    private fun deserializeArray(value: Array<*>, structureType: Class<*>): Array<*> {
        val componentType = structureType.componentType
        val list = value.map {
            convert(it, componentType)
        }
        val array = java.lang.reflect.Array.newInstance(componentType, list.size) as Array<*>
        list.forEachIndexed { index: Int, any: Any? -> java.lang.reflect.Array.set(array, index, any) }
        return array
    }
    /**
     * Only the first type argument is used. A List<Foo> field can report it as Foo itself or as
     * the wildcard ? extends Foo, whose first upper bound is then used. For List<List<Foo>>, the
     * inner bound is parameterized, so its raw List class and full type are passed on and the
     * inner lists are converted too.
     */
    private fun deserializeList(value: List<*>, genericType: Type): List<Any?> {
        val actualTypeArguments = (genericType as ParameterizedType).actualTypeArguments
        val componentType = actualTypeArguments[0]
        return value.map { item ->
            when (componentType) {
                is Class<*> -> {
                    convert(item, componentType)
                }
                is WildcardType -> {
                    val upperBounds = componentType.upperBounds
                    val componentUpperBounds = upperBounds[0]
                    when (componentUpperBounds) {
                        is Class<*> -> {
                            convert(item, componentUpperBounds)
                        }
                        is ParameterizedType -> {
                            convert(item, componentUpperBounds.rawType as Class<*>, componentUpperBounds)
                        }
                        else -> {
                            throw RuntimeException("Unsupported WildcardType: ${componentUpperBounds}")
                        }
                    }
                }
                else -> {
                    throw RuntimeException("Unsupported componentType: ${componentType}")
                }
            }
        }
    }
    /**
     * Fills an existing instance rather than creating one. Only fields named by bundle keys are
     * touched, so fields missing from the bundle keep the values set by the constructor.
     */
    private fun deserialize(bundle: Bundle, valueClass: Any) {
        require(valueClass.javaClass.kotlin.isData)
        val fields = valueClass.javaClass.declaredFields.filter {
            bundle.keySet().contains(it.name)
        }
        fields.forEach { field ->
            val value = bundle.get(field.name)
            val fieldValue = convert(value, field.type, field.genericType)
            field.isAccessible = true
            field.set(valueClass, fieldValue)
        }
    }
    /**
     * When clazz is Bundle or one of its supertypes, such as Parcelable or Any, the bundle itself
     * is returned. Otherwise clazz needs an accessible no-arg constructor; for a Kotlin data class
     * this exists only when every constructor parameter has a default.
     */
    internal fun deserialize(bundle: Bundle, clazz: Class<*>): Any {
        if (clazz.isAssignableFrom(Bundle::class.java)) {
            return bundle
        }
        val instance = clazz.newInstance()
        deserialize(bundle, instance)
        return instance
    }
    internal inline fun <reified T> deserialize(bundle: Bundle): T {
        val result = deserialize(bundle, T::class.java)
        return result as T
    }
    fun toBundle(any: Any): Bundle {
        return toBundle(any) { _, it -> it }
    }
    /**
     * A mapper result of null omits the key entirely, unlike a null passed to putBundle. For
     * example, { name, v -> if (name == "token") null else v } leaves token out of the bundle.
     */
    fun toBundle(any: Any, mapper: (String, Any?) -> Any?): Bundle {
        val bundle = Bundle()
        val clazz = any.javaClass
        clazz.declaredFields.filterNot {
            Modifier.isStatic(it.modifiers)
        }.forEach { field ->
            field.isAccessible = true
            val name = field.name
            var value = field.get(any)
            value = mapper(name, value) ?: return@forEach
            BundleHelper.putBundle(bundle, name, value)
        }
        return bundle
    }
    /**
     * Values are assigned straight from the mapper without convert, so a nested Bundle stays a
     * Bundle unless the mapper rebuilds it. Keys with no field of the same name are skipped.
     */
    inline fun <reified T : Any> fromBundle(bundle: Bundle, crossinline mapper: (String, Any?) -> Any? = { _, it -> it }): T {
        val clazz = T::class.java
        val instance = clazz.newInstance()

        for (key in bundle.keySet()) {
            val value = bundle[key]
            try {
                clazz.getDeclaredField(key).also {
                    it.isAccessible = true
                    it.set(instance, mapper(key, value))
                }
            } catch (ex: NoSuchFieldException) {
                // ignore unknown keys
            }
        }

        return instance
    }
    /**
     * Each element must be non-null, since the cast to Any throws on null.
     */
    fun toBundles(list: List<*>): List<Bundle> {
        return list.map { toBundle(it as Any) }
    }
    /**
     * Accepts a List or an Array, such as a Parcelable array read from a Bundle. Each element must
     * be a Bundle, and its values are assigned without conversion, as in fromBundle with its
     * default mapper.
     */
    inline fun <reified T : Any> fromBundles(bundles: Any): List<T> {
        val list: List<*> = when (bundles) {
            is List<*> -> bundles
            is Array<*> -> bundles.toList()
            else -> throw RuntimeException("unsupported type: $bundles")
        }
        return list.map {
            val bundle = it as Bundle
            val clazz = T::class.java
            val instance = clazz.newInstance()

            for (key in bundle.keySet()) {
                val value = bundle[key]
                try {
                    clazz.getDeclaredField(key).also {
                        it.isAccessible = true
                        it.set(instance, value)
                    }
                } catch (ex: NoSuchFieldException) {
                    // ignore unknown keys
                }
            }

            instance
        }
    }
}
