package app.common;

/**
 * Field info of ItemListMessage.
 */
abstract class ItemListFields {
    /** Checks the state field: states are numbered from 1. */
    static final ProtoFieldInfo FIELD_INFO = number -> number >= 1;
}
