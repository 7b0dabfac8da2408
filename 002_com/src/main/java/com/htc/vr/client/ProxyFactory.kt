/*
 * Builds runtime proxies of T with dexmaker's ProxyBuilder, writing generated classes into
 * dexCache, and sends every proxied call through an ordered chain of delegates.
 */
package com.htc.vr.client

import com.android.dx.stock.ProxyBuilder
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class ProxyFactory(val dexCache: File) {

  inline fun <reified T : Any> create(vararg delegates: T): T {
    // At least one delegate is required, since the last one is the fallback.
    require(delegates.isNotEmpty())
    val lastDelegate = delegates.last()
    val firstDelegates = delegates.dropLast(1)

    // Earlier delegates are tried in order; the last one handles whatever they don't declare
    val handler = object : InvocationHandler {
      override fun invoke(proxy: Any, method: Method, args: Array<Any?>): Any? {
        for (delegate in firstDelegates) {
          try {
            // getDeclaredMethod sees only methods declared on the delegate's own class. Any
            // exception, including one thrown by the invoked method itself, moves on to the next
            // delegate.
            val fn = delegate::class.java.getDeclaredMethod(method.name, *method.parameterTypes)
            return fn.invoke(delegate, *args)
          } catch (e: Exception) {
          }
        }

        // getMethod also finds public inherited methods, and exceptions here propagate to the
        // caller.
        val fn = lastDelegate::class.java.getMethod(method.name, *method.parameterTypes)
        return fn.invoke(lastDelegate, *args)
      }
    }

    return ProxyBuilder.forClass(T::class.java).run {
      dexCache(dexCache)
      handler(handler)
      build()
    }
  }
}
