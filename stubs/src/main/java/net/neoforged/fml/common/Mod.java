// Stand-in for NeoForge's @Mod annotation, which marks a mod's entry class.
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
