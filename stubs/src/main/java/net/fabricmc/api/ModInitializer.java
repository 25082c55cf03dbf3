// Stand-in for the Fabric loader's entry-point interface, which no registry here serves: the
// loader calls onInitialize() on the class that fabric.mod.json names as "main".
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
