package builtins

object SpecialClassIds {

    /**
     * Built once when the object initialises. Collecting into a set drops duplicate ids.
     */
    val classIds: Set<lb.b_2> = ja.h_2.j.map { ja.j_2.c(it) }
        .plus(ja.j_2.a_2.h.l())
        .plus(ja.j_2.a_2.j.l())
        .plus(ja.j_2.a_2.s.l())
        .mapTo(mutableSetOf(), lb.b_2::m)

    fun allClassIds(): Set<lb.b_2> = classIds
}
