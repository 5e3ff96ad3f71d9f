package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates, as the data-binding compiler generates it into an app:
 * it hands the app's layouts to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lorvebex.android.DataBinderMapperImpl());
  }
}
