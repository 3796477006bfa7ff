// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a holder of a registered value; class_6883 is the
// holder a registry hands out.
package net.minecraft;

@FunctionalInterface
public interface class_6880<T> {
    T comp_349();

    class class_6883<T> implements class_6880<T> {
        private final T value;

        class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
