// Stand-in for Minecraft's ResourceKey: a registry entry's identifier, "namespace:path".
package net.minecraft.resources;

/**
 * This holds only a string. Minecraft's ResourceKey is generic and also names its registry.
 */
public record ResourceKey(String location) {
}
