/*
 * Declares a factory for a PackageFragmentProvider of built-in declarations. The companion finds
 * one implementation through java.util.ServiceLoader on the first getInstance call and caches it
 * for every later call.
 */
package builtins

import java.util.ServiceLoader

interface BuiltInsLoader {
    fun createBuiltIns(
        storageManager: kotlin.reflect.jvm.internal.impl.storage.StorageManager,
        moduleDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor,
        classDescriptorFactories: Iterable<*>,
        lookupTracker: kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter,
        packageFragmentProvider: kotlin.reflect.jvm.internal.impl.descriptors.deserialization.AdditionalClassPartsProvider,
        optimizationSupport: Boolean,
    ): kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider

    companion object Default {

        /**
         * PUBLICATION lets concurrent first callers each run the lookup, but only the first stored
         * result is kept and returned to all of them.
         */
        private val builtInsLoader: BuiltInsLoader by lazy(LazyThreadSafetyMode.PUBLICATION) {
            val implementations = ServiceLoader.load(
                BuiltInsLoader::class.java,
                BuiltInsLoader::class.java.classLoader)

            // Takes the first provider in iteration order; if none is registered, error throws
            // IllegalStateException, nothing is cached, and the next access tries again.
            implementations.firstOrNull() ?: error(
                message = "No BuiltInsLoader implementation was found. "
                        + "Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual "
                        + "machine is not running under a security manager"
            )
        }

        fun getInstance(): BuiltInsLoader = builtInsLoader
    }
}
