package builtins

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

fun SpecialClassIds.isSpecialClass(classDescriptor: ClassDescriptor): Boolean {
    // The && short-circuits, so getClassId runs only for a companion object. A null class id gives false.
    return DescriptorUtils.isCompanionObject(classDescriptor) && DescriptorUtilsKt.getClassId(classDescriptor)?.outerClassId in classIds
}
