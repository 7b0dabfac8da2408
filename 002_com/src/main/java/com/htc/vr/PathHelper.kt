/*
 * Validates slash-separated paths and parses them into XrUserPath or XrActionPath values, and
 * builds display names for them. create runs isValidPath first, which checks the leading slash and
 * then isWellFormed's character and segment rules. It then routes on the first segment. User paths
 * recurse into create for their input or output tail. Input and output tails use findIdentifier to
 * split off a trailing location. getLocalizedName tries a string resource named after the path and
 * otherwise builds a name from the segments.
 */
package com.htc.vr

import android.content.res.Resources
import android.util.Log
import java.util.Locale
import java.util.regex.Pattern

object PathHelper {
    private const val TAG = "[PathHelper]"

    /**
     * isWellFormed rejects inputs of this length or more, so accepted paths have at most 255
     * characters.
     */
    private const val MAX_PATH_LENGTH = 256

    /**
     * Uses reflection to collect the value of each declared field of T whose type is String, in
     * the order reflection reports them.
     */
    internal inline fun <reified T> enumerate(): List<String> {
        val constants = arrayListOf<String>()
        T::class.java.declaredFields.forEach { f ->
            if (f.genericType == String::class.java) {
                f.isAccessible = true
                constants.add(f.get(String::class.java) as String)
            }
        }
        return constants
    }

    // Splits the path into the identifier and, when the path ends with "_<location>",
    // the first matching XrLocation value.
    private fun findIdentifier(path: String): Pair<String, String?> {
        val identifier = arrayListOf<String>()
        XrIdentifier::class.java.declaredFields.forEach { f ->
            if (f.genericType == String::class.java) {
                f.isAccessible = true
                identifier.add(f.get(String::class.java) as String)
            }
        }

        // An exact identifier match wins, so such a path is never split, even if it also ends with
        // "_<location>".
        if (identifier.contains(path)) {
            return Pair(path, null)
        }

        val location = arrayListOf<String>()
        XrLocation::class.java.declaredFields.forEach { f ->
            if (f.genericType == String::class.java) {
                f.isAccessible = true
                location.add(f.get(String::class.java) as String)
            }
        }

        var matchedLocation: String? = null
        // Only the first location, in reflection order, whose "_"-prefixed form ends the path is
        // kept; e.g. with a location "abc", "/input/grip_abc" drops 4 characters and yields
        // ("/input/grip", "abc").
        location.forEach { loc ->
            if (matchedLocation == null && path.endsWith("_$loc")) {
                matchedLocation = loc
            }
        }

        return if (matchedLocation != null) {
            var suffixSize = matchedLocation!!.length
            suffixSize += 1     // for _
            val prefix = path.substring(0, (path.length - suffixSize))
            Pair(prefix, matchedLocation)
        } else {
            Pair(path, null)
        }
    }

    fun isValidPath(input: String, ignoreUpper: Boolean = false): Boolean {
        // Lowercasing here affects only the slash and space test; the raw input goes to
        // isWellFormed, which applies ignoreUpper itself.
        val s = if (ignoreUpper) {
            input.toLowerCase(Locale.ROOT)
        } else {
            input
        }

        // Should start with /. Should not end with space.
        if (!s.startsWith("/") || s.endsWith(' ')) return false

        // Check pattern
        return isWellFormed(input, ignoreUpper)
    }

    fun isWellFormed(input: String, ignoreUpper: Boolean = false): Boolean {
        if (input.length >= MAX_PATH_LENGTH) {
            return false
        }

        val p = if (ignoreUpper) {
            input.toLowerCase(Locale.ROOT)
        } else {
            input
        }

        // The whole string must match, so it must be non-empty and use only lowercase letters,
        // digits, '/', space, '_', '-' and '.'; uppercase passes only when ignoreUpper lowered it.
        val pattern = Pattern.compile("[a-z0-9/\\ \\_\\-\\.]{1," + MAX_PATH_LENGTH + "}")
        val matcher = pattern.matcher(p)

        if (!matcher.matches()) {
            Log.e(TAG, "[$p] is not well formed")
            return false
        }

        val subPattern = Pattern.compile("(\\..{1," + MAX_PATH_LENGTH + "})(\\//{1," + MAX_PATH_LENGTH + "})")
        val matcherSub = subPattern.matcher(p)

        if (matcherSub.matches()) {
            Log.w(TAG, "[$p] is not well formed. Has ..")
            return false
        }

        // The checks from here on reject parent references, empty segments, a trailing slash, a
        // trailing "/..", a trailing space and a bare "/.".
        if (p.indexOf("/../") >= 0) {
            Log.w(TAG, "[$p] is not well formed. H /../")
            return false
        }

        if (p.indexOf("//") >= 0) {
            Log.w(TAG, "[$p] is not well formed. Has //")
            return false
        }

        if (p.endsWith("/")) {
            Log.w(TAG, "[$p] is not well formed. End with /")
            return false
        }

        if (p.endsWith("/..")) {
            Log.w(TAG, "[$p] is not well formed. Has. End with /..")
            return false
        }

        if (p.endsWith(' ')) {
            Log.w(TAG, "[$p] is not well formed. End with space")
            return false
        }

        if (p == "/.") {
            Log.w(TAG, "[$p] is not well formed. /.")
            return false
        }

        return true
    }

    fun create(path: String, componentName: String? = null): XrPath? {
        // Validation here is case-sensitive, so any uppercase letter makes create return null.
        if (!isValidPath(path)) {
            return null
        }

        // A valid path starts with '/', so array[0] is empty and array[1] is the root segment;
        // e.g. "/input/trigger/click" gives ["", "input", "trigger", "click"].
        val array = path.split("/")
        if (array.size < 2) {
            return null
        }

        val rootDir = "/" + array[1]
        when (rootDir) {
            "/interaction_profiles" -> {
                return ComponentInfo.Helper.create(path)
            }
            USER_PREFIX -> {
                // The user part ends where "/input/" or else "/output/" begins:
                // "/user/hand/left/input/trigger/click" gives userPath "/user/hand/left" and
                // subPath "/input/trigger/click". If neither is found, the whole path becomes an
                // XrUserPath after the log line.
                var idx = path.indexOf(INPUT_PREFIX + "/")
                if (idx < 0) {
                    idx = path.indexOf(OUTPUT_PREFIX + "/")
                }
                if (idx < 0) {
                    idx = path.length
                    Log.e(TAG, "Unknown pathString=$path")
                }

                val userPath = path.substring(0, idx)
                if (idx == path.length) {
                    return XrUserPath(userPath)
                } else {
                    val subPath = path.replace(userPath, "")
                    // The recursive result is rebuilt with the user path attached; a null or
                    // non-action result makes this call return null.
                    val actionPath: XrActionPath? = create(subPath, componentName) as? XrActionPath
                    return if (actionPath != null) {
                        XrActionPath(userPath, actionPath.identifier, actionPath.component,
                                actionPath.location)
                    } else {
                        null
                    }
                }
            }
            INPUT_PREFIX,
            OUTPUT_PREFIX -> {
                Log.d(TAG, "createInput pathString=$path, size=${array.size} array=${array.joinToString(", ")}")
                val size = array.size
                if (size < 3) return null

                val identifierPath: String = "/" + array[1] + "/" + array[2]
                val id = findIdentifier(identifierPath)

                if (id != null) {
                    // A size of 4 takes the component from the fourth segment, a size of 3 takes
                    // componentName, and deeper paths get null.
                    val component: String? = when (size) {
                        3 -> {
                            componentName
                        }
                        4 -> {
                            array[3]
                        }
                        else -> {
                            null
                        }
                    }

                    return if (rootDir == INPUT_PREFIX) {
                        // An input without a component defaults to "axis" for Joystick, Thumbstick
                        // and Trackpad and throws IllegalArgumentException for every other
                        // identifier; outputs never carry a component.
                        val c = component
                                ?: if (id.first == XrIdentifier.Joystick || id.first == XrIdentifier.Thumbstick || id.first == XrIdentifier.Trackpad) {
                                    "axis"
                                } else {
                                    throw IllegalArgumentException("identifier=${id.first}")
                                }

                        XrActionPath(
                                null,
                                id.first,
                                c,
                                id.second
                        )
                    } else {
                        // output
                        XrActionPath(
                                null,
                                id.first,
                                null,
                                id.second
                        )
                    }
                }
                return null
            }
            else -> {
                Log.e(TAG, "Unknown pathString=$path")
                return null
            }
        }
    }

    fun getLocalizedName(path: String, resources: Resources, defPkg: String): String {
        // Drops the first character and turns slashes into underscores, so "/user/hand/left"
        // becomes "user_hand_left"; an empty path throws here. getIdentifier returns 0 when no
        // such string resource exists, and that selects the fallback.
        val idName = path.substring(1, path.length).replace("/", "_")
        val id = resources.getIdentifier(idName, "string", defPkg)
        return if (id != 0) {
            resources.getString(id)
        } else {
            getLocalizedName(path)
        }
    }

    private fun getLocalizedName(path: String): String {
        // Removes every "/user/", "/input/" and "/output/". If slashes remain, each segment longer
        // than two characters is capitalized and the segments are joined with spaces:
        // "/input/trigger/click" becomes "Trigger Click". A single remaining segment keeps its
        // case.
        val strippedPath = path.replace("/user/", "").replace("/input/", "").replace("/output/", "")
        return if (strippedPath.split("/").size > 1) {
            strippedPath.split("/")
                .subList(0, strippedPath.split("/").count())
                .joinToString(separator = " ", prefix = "", postfix = "") { n ->
                    if (n.length > 2) {
                        val s = n.substring(0, 1).toUpperCase(Locale.ROOT) +
                                n.substring(1).toLowerCase(Locale.ROOT)
                        s.replace("_", " ")
                    } else {
                        n
                    }
                }
        } else {
            strippedPath.replace("/", " ").replace("_", " ")
        }
    }
}

/**
 * create matches root segments against these and searches for them followed by '/'.
 */
internal const val INPUT_PREFIX = "/input"

internal const val OUTPUT_PREFIX = "/output"

internal const val USER_PREFIX = "/user"
