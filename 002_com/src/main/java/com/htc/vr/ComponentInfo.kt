/*
 * Describes an interaction profile by vendor and type name and derives its path as
 * /interaction_profiles/vendor/type. Construction fails with an exception when PathHelper rejects
 * that path.
 */
package com.htc.vr

data class ComponentInfo(
        var pkgName: String? = null,
        var vendorName: String? = null,
        var typeName: String? = null,
        var localizedName: String = "${vendorName}" + " " + "${typeName}"
) : XrPath {

    override val path: String by lazy {
        "/interaction_profiles/" + "$vendorName" + "/" + "$typeName"
    }

    companion object {
    }

    object Helper {
        const val PREFIX = "/interaction_profiles"
        fun create(path: String): ComponentInfo? {
            if (path.startsWith("$PREFIX" + "/")) {
                // Example: /interaction_profiles/v/wand_pro splits to ["", "v", "wand_pro"],
                // giving vendor v, type wand_pro and name "v wand pro"; any other segment count
                // returns null.
                val list = path.replace(PREFIX, "").split("/")
                if (list.size == 3) {
                    return ComponentInfo(
                            null,
                            list[1],
                            list[2],
                            list[1] + " " + list[2].replace("_", " ")
                    )
                }
            }

            return null
        }
    }

    init {
        require(PathHelper.isValidPath(path)) {"[$path] is invalid path"}
    }
}
