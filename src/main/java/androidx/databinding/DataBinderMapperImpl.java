package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the mapper that DataBindingUtil creates,
 * merged from the app's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.rentavex.zoomplayerclassic.DataBinderMapperImpl());
    }
}
