// Stand-in for NeoForge's mod annotation, which no registry here serves: the loader constructs the
// class that carries it, matching value() to the modId in META-INF/neoforge.mods.toml.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
