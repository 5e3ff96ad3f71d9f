package builtins

class DefaultBuiltIns(canBeUsedForTests: Boolean = true) : ja.g_2(cc.f_2("DefaultBuiltIns")) {

    /**
     * f(false) runs only when canBeUsedForTests is true, which is the default.
     */
    init {
        if (canBeUsedForTests) {
            this.f(false)
        }
    }

    companion object {

        /**
         * Created eagerly with the default argument, so this shared instance always runs f(false).
         */
        private val defaultInstance: DefaultBuiltIns = DefaultBuiltIns()

        @JvmStatic
        fun getInstance(): DefaultBuiltIns = defaultInstance

    }
}
