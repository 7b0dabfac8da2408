package com.htc.vr.core;

/**
 * What VRActivityDelegate keeps of its input mapper: the no-op mapper or the plugin one. The
 * mappers are driven from native (ExtensionFunc) and device events, never through this type.
 */
public interface InputMapperInterface {
}
