package builtins

class DefaultBuiltIns(canBeUsedForTests: Boolean = true) : kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns(kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager("DefaultBuiltIns")) {

    /**
     * createBuiltInsModule(false) runs only when canBeUsedForTests is true, which is the default.
     */
    init {
        if (canBeUsedForTests) {
            this.createBuiltInsModule(false)
        }
    }

    companion object {

        /**
         * Created eagerly with the default argument, so this shared instance always runs createBuiltInsModule(false).
         */
        private val defaultInstance: DefaultBuiltIns = DefaultBuiltIns()

        @JvmStatic
        fun getInstance(): DefaultBuiltIns = defaultInstance

    }
}
