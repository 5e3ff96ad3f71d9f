package builtins

fun SpecialClassIds.isSpecialClass(classDescriptor: ma.e_2): Boolean {
    // The && short-circuits, so k runs only when x passes. A null from k gives false.
    return pb.e_2.x(classDescriptor) && tb.c_2.k(classDescriptor)?.g() in classIds
}
