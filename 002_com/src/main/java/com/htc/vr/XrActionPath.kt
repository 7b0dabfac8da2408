/*
 * Assembles action path strings from user, identifier, location and component parts, throwing at
 * construction when the parts are invalid.
 */
package com.htc.vr

data class XrActionPath(val user: String?, val identifier: String, val component: String?, val location: String? = null) : XrPath {

    constructor(identifier: String, component: String?) : this(null, identifier, component, null)

    /**
     * With user /user/hand/left, identifier /input/trigger, location left and component click,
     * this gives /user/hand/left/input/trigger_left/click.
     */
    override val path by lazy { "${user ?: ""}${identifier}${if (location == null) "" else "_$location"}${if (component == null) "" else "/$component"}" }
    val subpath by lazy { "${identifier}${if (location == null) "" else "_$location"}${if (component == null) "" else "/$component"}" }
    val alias_no_location by lazy { "${user ?: ""}${identifier}${if (component == null) "" else "/$component"}" }

    init {
        // Identifiers under /input/ need a component.
        if (identifier.startsWith("/input/") && component == null) {
            throw IllegalArgumentException("[${toString()}] component is null")
        }
        if (!PathHelper.isValidPath(path)) {
            throw IllegalArgumentException("[$path] is invalid path")
        }
    }
}
