package ru.meltario.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import ru.meltario.Log;

public class SQLiteORMHelper extends SQLiteOpenHelper {
    public static final String COLLECTION_DELIMITER = ";";

    private static Class<?>[] PRIMITIVE_TYPES = new Class<?>[]
            {String.class, int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class, byte.class, Byte.class, char.class, Character.class};

    /**
     * Non-null only while begin()/commit() is open, or during onCreate and onUpgrade. While it is
     * set, every operation reuses this database instead of opening and closing its own.
     */
    private SQLiteDatabase transactionDb = null;

    /**
     * Constructor
     *
     * @param context - application context
     * @param dbName - name of database like "contacts.db"
     * @param dbVersion - version of database
     */
    public SQLiteORMHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        // Opening the database once here runs onCreate or onUpgrade right away, instead of on the
        // first query.
        getWritableDatabase().close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The database is published here so that createTable and the other helpers called from
        // onCreate() work on the database being created. They must not call getWritableDatabase
        // while it is being opened.
        transactionDb = db;
        onCreate();
        transactionDb = null;
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same as onCreate: schema helpers called from onUpgrade(int, int) must use this database.
        transactionDb = db;
        onUpgrade(oldVersion, newVersion);
        transactionDb = null;
    }

    public void onCreate() {}
    public void onUpgrade(int oldVersion, int newVersion) {}

    /////////////////////////////////////////////////////////////////////////////////////////////
    // fields processing
    /////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isPrimitiveType(Class<?> checkedType) {
        for (Class<?> type : PRIMITIVE_TYPES) {
            if (type.equals(checkedType))
                return true;
        }
        return false;
    }

    /**
     * Processing list of fields of class. Is called for each field of class and superclasses in hierarchy
     */
    interface FieldVisitor {
        void visit(Field field) throws Exception;
    }

    private void processFields(Class<?> clazz, FieldVisitor visitor) {
        Class<?> superClass = clazz;
        do {
            // Reflection does not promise any particular order for getDeclaredFields(). The
            // pairing of fields and columns only holds because the same JVM gives the same order
            // on every call.
            for (int i = 0; i < superClass.getDeclaredFields().length; i++) {
                Field field = superClass.getDeclaredFields()[i];
                // The field "dbId" is never mapped to a column. It carries the row's _id, which is
                // read and written separately through getEntityId and setEntityId.
                if (!field.getName().equals("dbId")) {
                    try {
                        visitor.visit(field);
                    } catch (Exception e) {
                        // A field that fails to convert is logged and skipped, so the rest of the
                        // object is still processed. One bad field never aborts the whole mapping.
                        Log.e(e);
                    }
                }
            }
            superClass = superClass.getSuperclass();
        } while (!superClass.equals(Object.class));

    }

    public void objectToValues(final Object object, final ContentValues values) {
        processFields(object.getClass(), new FieldVisitor() {
            @Override
            public void visit(Field field) throws Exception {
                field.setAccessible(true);
                String fieldName = field.getName();
                Object fieldValue = field.get(object);
                Class<?> type = field.getType();

                if (type.equals(String.class)) {
                    values.put(fieldName, (String)fieldValue);
                } else if (type.equals(int.class) || type.equals(Integer.class)) {
                    values.put(fieldName, (Integer)fieldValue);
                } else if (type.equals(long.class) || type.equals(Long.class)) {
                    values.put(fieldName, (Long)fieldValue);
                } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
                    values.put(fieldName, (Boolean)fieldValue);
                } else if (type.equals(float.class) || type.equals(Float.class)) {
                    values.put(fieldName, (Float)fieldValue);
                } else if (type.equals(double.class) || type.equals(Double.class)) {
                    values.put(fieldName, (Double)fieldValue);
                } else if (type.equals(byte.class) || type.equals(Byte.class)) {
                    values.put(fieldName, (Byte)fieldValue);
                } else if (type.equals(char.class) || type.equals(Character.class)) {
                    // Calling toString on a null Character throws. The exception is logged and the
                    // field is left out of the values.
                    values.put(fieldName, fieldValue.toString());
                } else if (type.isArray()) {
                    Class<?> elementType = type.getComponentType();
                    if (elementType.equals(byte.class)) {
                        values.put(fieldName, (byte[])fieldValue);
                    } else if (isPrimitiveType(elementType)) {
                        String stringValue = null;
                        if (fieldValue != null) {
                            stringValue = "";
                            // Arrays are stored as their elements joined by COLLECTION_DELIMITER.
                            // For example, int[]{1, 2, 3} becomes "1;2;3". An empty array is
                            // stored as "" and a null array as SQL NULL.
                            for (int i = 0; i < Array.getLength(fieldValue); i++) {
                                // The delimiter goes before every element but the first, so
                                // elements that print as "" keep their places.
                                if (i != 0) {
                                    stringValue += COLLECTION_DELIMITER;
                                }
                                stringValue += Array.get(fieldValue, i);
                            }
                        }
                        values.put(fieldName, stringValue);
                    }
                } else if (type.equals(List.class)) {
                    Class<?> elementType = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                    if (isPrimitiveType(elementType)) {
                        String stringValue = null;
                        if (fieldValue != null) {
                            List<?> listValue = (List<?>)fieldValue;
                            stringValue = "";
                            for (int i = 0; i < listValue.size(); i++) {
                                if (i != 0) {
                                    stringValue += COLLECTION_DELIMITER;
                                }
                                stringValue += listValue.get(i);
                            }
                        }
                        values.put(fieldName, stringValue);
                    }
                }
            }
        });
    }

    public ContentValues objectToValues(final Object object) {
        final ContentValues values = new ContentValues();
        objectToValues(object, values);
        return values;
    }

    public <T> void cursorToValues(final Cursor cursor, final Class<T> clazz, final List<T> list) {
        if (cursor.moveToFirst()) {
            // The value is -1 when the query does not return _id. In that case, dbId is left unset
            // on the objects read.
            final int idColumnIndex = cursor.getColumnIndex(BaseColumns._ID);

            // Holds one column index per visited field, in visit order. The value is -1 where the
            // cursor has no column of that name. A row object is filled by reading this list back
            // in the same order.
            final List<Integer> indexes = new ArrayList<Integer>();
            processFields(clazz, new FieldVisitor() {
                @Override
                public void visit(Field field) throws Exception {
                    indexes.add(cursor.getColumnIndex(field.getName()));
                }
            });

            do {
                try {
                    // Each result class needs a no-argument constructor, which may be private. Any
                    // failure here, or while filling a row, is rethrown and aborts the whole
                    // select.
                    Constructor<T> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    T object = constructor.newInstance();
                    cursorToValue(cursor, idColumnIndex, indexes, object);
                    list.add(object);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } while (cursor.moveToNext());
        }
    }

    public void cursorToValue(final Cursor cursor, final int idColumnIndex, final List<Integer> indexes, final Object object) {
        // The id is set before the fields are filled, so the fields are processed in processFields
        // order.
        if (idColumnIndex != -1)
            setEntityId(object, cursor.getLong(idColumnIndex));
        processFields(object.getClass(), new FieldVisitor() {
            int currentIndex = 0;
            @Override
            public void visit(Field field) throws Exception {
                // This relies on processFields visiting fields in the same order here as when the
                // indexes list was built in cursorToValues. Both walks must use the same class,
                // because the position in the list is the only link between a field and its
                // column.
                int columnIndex = indexes.get(currentIndex++);
                if (columnIndex == -1) {
                    return;
                }

                field.setAccessible(true);
                Class<?> type = field.getType();
                if (cursor.isNull(columnIndex)) {
                    // A NULL column sets the field to null. For a field of primitive type,
                    // field.set throws; the exception is logged by processFields and the field
                    // keeps its default value.
                    field.set(object, null);
                } else if (type.equals(String.class)) {
                    field.set(object, cursor.getString(columnIndex));
                } else if (type.equals(int.class) || type.equals(Integer.class)) {
                    field.set(object, cursor.getInt(columnIndex));
                } else if (type.equals(long.class) || type.equals(Long.class)) {
                    field.set(object, cursor.getLong(columnIndex));
                } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
                    // Booleans are stored as integers. Only the value 1 reads back as true, and
                    // any other non-null value reads back as false.
                    field.set(object, cursor.getInt(columnIndex) == 1);
                } else if (type.equals(float.class) || type.equals(Float.class)) {
                    field.set(object, cursor.getFloat(columnIndex));
                } else if (type.equals(double.class) || type.equals(Double.class)) {
                    field.set(object, cursor.getDouble(columnIndex));
                } else if (type.equals(byte.class) || type.equals(Byte.class)) {
                    // The stored integer is narrowed to a byte. For example, 300 reads back as 44.
                    field.set(object, (byte)cursor.getInt(columnIndex));
                } else if (type.equals(char.class) || type.equals(Character.class)) {
                    String stringValue = cursor.getString(columnIndex);
                    // An empty string leaves a char field at its default value. Only the first
                    // character of a longer string is kept.
                    if (stringValue.length() > 0) {
                        field.set(object, stringValue.charAt(0));
                    }
                } else if (type.isArray()) {
                    Class<?> elementType = type.getComponentType();
                    if (elementType.equals(byte.class)) {
                        field.set(object, cursor.getBlob(columnIndex));
                    } else if (isPrimitiveType(elementType)) {
                        String stringValue = cursor.getString(columnIndex);
                        if (stringValue != null) {
                            Object array;
                            // An empty stored string reads back as a zero-length array, not a null
                            // array. This mirrors objectToValues, where an empty array is written
                            // as "".
                            if (stringValue.length() == 0) {
                                array = Array.newInstance(type.getComponentType(), 0);
                            } else {
                                // split keeps trailing empty strings. For example, "a;;" reads
                                // back as three elements. Stored strings that contain ";" split
                                // into more elements than were written.
                                String[] values = stringValue.split(COLLECTION_DELIMITER, -1);
                                array = Array.newInstance(type.getComponentType(), values.length);
                                for (int i = 0; i < values.length; i++) {
                                    Array.set(array, i, stringToObject(values[i], elementType));
                                }
                            }
                            field.set(object, array);
                        }
                    }
                } else if (type.equals(List.class)) {
                    Class<?> elementType = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                    if (isPrimitiveType(elementType)) {
                        String stringValue = cursor.getString(columnIndex);
                        if (stringValue != null) {
                            List<Object> list = new ArrayList<Object>();
                            if (stringValue.length() != 0) {
                                String[] values = stringValue.split(COLLECTION_DELIMITER, -1);
                                for (String value: values) {
                                    list.add(stringToObject(value, elementType));
                                }
                            }
                            field.set(object, list);
                        }
                    }
                }
            }
        });
    }

    private Object stringToObject(String value, Class<?> type) {
        Object object = null;
        if (type.equals(String.class)) {
            object = value;
        } else if (type.equals(int.class) || type.equals(Integer.class)) {
            object = Integer.parseInt(value);
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            object = Long.parseLong(value);
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            // Only "true", ignoring case, parses to true; any other text gives false. Boolean
            // arrays are written with Boolean.toString, so they round-trip.
            object = Boolean.parseBoolean(value);
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            object = Float.parseFloat(value);
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            object = Double.parseDouble(value);
        } else if (type.equals(byte.class) || type.equals(Byte.class)) {
            object = Byte.parseByte(value);
        } else if (type.equals(char.class) || type.equals(Character.class)) {
            // An empty element becomes null. For a char[] target, Array.set then throws, and the
            // whole field is skipped.
            object = value.length() > 0 ? value.charAt(0) : null;
        }

        return object;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // table processing
    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Creating table in database by specified class
     *
     * @param clazz - processing class
     */
    public void createTable(Class<?> clazz) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            createTable(db, clazz);
            db.close();
        } else {
            createTable(transactionDb, clazz);
        }
    }

    /**
     * Creating table in database by specified class with specified database
     *
     * @param database - specified specified database
     * @param clazz    - processing class
     */
    public void createTable(final SQLiteDatabase database, final Class<?> clazz) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS " + table(clazz) + " (");
        // Every table gets an _id key. cursorToValue copies it into dbId, and update and delete
        // match rows by it.
        stringBuilder.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        processFields(clazz, new FieldVisitor() {
            @Override
            public void visit(Field field) throws Exception {
                String fieldName = field.getName();
                Class<?> type = field.getType();
                if (type.equals(String.class)) {
                    stringBuilder.append(", " + fieldName + " TEXT");
                } else if (type.equals(int.class) || type.equals(Integer.class)) {
                    stringBuilder.append(", " + fieldName + " INTEGER");
                } else if (type.equals(long.class) || type.equals(Long.class)) {
                    stringBuilder.append(", " + fieldName + " INTEGER");
                } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
                    stringBuilder.append(", " + fieldName + " INTEGER");
                } else if (type.equals(float.class) || type.equals(Float.class)) {
                    stringBuilder.append(", " + fieldName + " REAL");
                } else if (type.equals(double.class) || type.equals(Double.class)) {
                    stringBuilder.append(", " + fieldName + " REAL");
                } else if (type.equals(byte.class) || type.equals(Byte.class)) {
                    stringBuilder.append(", " + fieldName + " INTEGER");
                } else if (type.equals(char.class) || type.equals(Character.class)) {
                    stringBuilder.append(", " + fieldName + " TEXT");
                } else if (type.isArray()) {
                    if (type.getComponentType().equals(byte.class)) {
                        stringBuilder.append(", " + fieldName + " BLOB");
                    } else if (isPrimitiveType(type.getComponentType())) {
                        // Non-byte primitive arrays and Lists are stored as delimited TEXT. Fields
                        // of any other type get no column and are skipped on both write and read.
                        stringBuilder.append(", " + fieldName + " TEXT");
                    }
                } else if (type.equals(List.class)) {
                    Class<?> elementType = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                    if (isPrimitiveType(elementType)) {
                        stringBuilder.append(", " + fieldName + " TEXT");
                    }
                }
            }
        });
        stringBuilder.append(");");
        Log.d(stringBuilder.toString());
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Creating table index
     *
     * @param clazz - processing class
     * @param columns - columns
     */
    public void createIndex(Class<?> clazz, String... columns) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            createIndex(db, clazz, columns);
            db.close();
        } else {
            createIndex(transactionDb, clazz, columns);
        }
    }

    /**
     * Creating index for table in database by specified class with specified database
     *
     * @param database - specified specified database
     * @param clazz    - processing class
     */
    public void createIndex(final SQLiteDatabase database, final Class<?> clazz, String... columns) {
        // The index name is the table name, "__", then "_" before each column. For example, Note
        // with columns a and b gives "Note___a_b". dropIndex builds the same name, so both must be
        // given the same columns in the same order.
        String indexName = table(clazz) + "__";
        String columnsStr = table(clazz) + "(";
        for (int i = 0; i < columns.length; i++) {
            indexName += "_" + columns[i];
            if (i != 0) {
                columnsStr += ", ";
            }
            columnsStr += columns[i];
        }
        columnsStr += ");";
        String sql = "CREATE INDEX " + indexName + " ON " + columnsStr;
        Log.d(sql);
        database.execSQL(sql);
    }

    /**
     * Dropping table index
     *
     * @param clazz - processing class
     * @param columns - columns
     */
    public void dropIndex(Class<?> clazz, String... columns) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            dropIndex(db, clazz, columns);
            db.close();
        } else {
            dropIndex(transactionDb, clazz, columns);
        }
    }

    /**
     * Dropping index for table in database by specified class with specified database
     *
     * @param database - specified specified database
     * @param clazz    - processing class
     */
    public void dropIndex(final SQLiteDatabase database, final Class<?> clazz, String... columns) {
        String indexName = table(clazz) + "__";
        for (int i = 0; i < columns.length; i++) {
            indexName += "_" + columns[i];
        }
        String sql = "DROP INDEX " + indexName;
        Log.d(sql);
        database.execSQL(sql);
    }

    /**
     * Dropping table specified class
     *
     * @param clazz - processing class
     */
    public void dropTable(Class<?> clazz) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            dropTable(db, clazz);
            db.close();
        } else {
            dropTable(transactionDb, clazz);
        }
    }

    /**
     * Dropping table specified class
     *
     * @param database - specified specified database
     * @param clazz    - processing class
     */
    public void dropTable(SQLiteDatabase database, Class<?> clazz) {
        String sql = "DROP TABLE IF EXISTS " + table(clazz);
        Log.d(sql);
        database.execSQL(sql);
    }

    /**
     * Truncate table
     *
     * @param clazz - processing class
     */
    public void truncateTable(Class<?> clazz) {
        // A null where clause deletes every row. The table and its AUTOINCREMENT sequence are
        // kept.
        delete(clazz, null, (String[])null);
    }


    /**
     * Return object by id
     *
     * @param clazz  - class of searched objects
     * @param id - pk of searched object
     * @return - founded object with specified id
     */
    public <T> T getById(Class<T> clazz, long id) {
        // "class" is replaced by the table name inside select. The id is passed as a bound
        // argument.
        List<T> data = select(clazz, "select * from class where _id = ?", id);
        if (data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

    /**
     * This is a holder class for count queries. Its -1 starting value is overwritten by the mapped
     * cnt column.
     */
    public static class Count {
        int cnt = -1;
    }

    /**
     * Return count of objects in table
     *
     * @param clazz   - class of searched objects
     * @return - count of founded objects
     */
    public int count(Class<?> clazz) {
        return count(clazz, null);
    }

    /**
     * Return count of objects in table
     *
     * @param clazz   - class of searched objects
     * @param where   - where sql clause without where keyword
     * @param whereArgs - object for specified where clause
     * @return - count of founded objects
     */
    public int count(Class<?> clazz, String where, Object... whereArgs) {
        String whereStr = where != null ? " where " + where : "";
        String table = table(clazz);
        // The count is read by mapping the single result row onto Count, whose field cnt matches
        // the "as cnt" alias. A count query always returns exactly one row, so get(0) is safe
        // here.
        return select(Count.class, "select count(_id) as cnt from " + table + whereStr, whereArgs).get(0).cnt;
    }

    /**
     * Return true if table dont have data
     *
     * @param clazz   - class of searched objects
     * @return - true if dont have data
     */
    public boolean isEmptyTable(Class<?> clazz) {
        return count(clazz) == 0;
    }

    /**
     * Return data from database
     *
     * @param clazz   - class of searched objects
     * @param query   - sql string with "class" keyword instead part "from *"
     * @return - result data list
     */
    public <T> List<T> select(Class<T> clazz, String query) {
        return select(clazz, query, (String[])null);
    }

    /**
     * Return data from database
     *
     * @param clazz   - class of searched objects
     * @param query   - sql string with "class" keyword instead part "from *"
     * @param args    - args of where clause
     * @return - result data list
     */
    public <T> List<T> select(Class<T> clazz, String query, Object... args) {
        return select(clazz, query, objectsToStrings(args));
    }

    /**
     * Return data from database
     *
     * @param clazz   - class of searched objects
     * @param query   - sql string with "class" keyword instead part "from *"
     * @return - result data list
     */
    public <T> T selectOne(Class<T> clazz, String query, Object... args) {
        List<T> list = select(clazz, query, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public String[] objectsToStrings(Object[] objects) {
        if (objects == null) {
            return null;
        }
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // The arguments are converted with toString before binding, so every argument is bound
            // as text. A null element throws a NullPointerException here.
            strings[i] = objects[i].toString();
        }
        return strings;
    }

    /**
     * Return data from database
     *
     * @param clazz   - class of searched objects
     * @param query   - sql string with "class" keyword instead part "from *"
     * @param args    - args of where clause
     * @return - result data list
     */
    public <T> List<T> select(Class<T> clazz, String query, String[] args) {
        // Every whole word "class" in the query is replaced by the table name. Words that only
        // contain it, such as a column classId, are kept; a literal 'class' is rewritten too.
        String sql = query.replaceAll("\\bclass\\b", table(clazz));
        Log.log(sql);
        List<T> list = new ArrayList<T>();

        // Inside begin()/commit(), onCreate and onUpgrade, reads run in the open database and
        // leave it open; otherwise they open and close their own.
        SQLiteDatabase db = transactionDb == null ? getReadableDatabase() : transactionDb;
        Cursor cursor = db.rawQuery(sql, args);
        try {
            cursorToValues(cursor, clazz, list);
        } finally {
            cursor.close();
            if (transactionDb == null) {
                db.close();
            }
        }
        return list;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // insert
    // in insert method field dbId set by new row id
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Inserting list of data
     *
     * @param data - collections of data to be inserted into a table
     */
    public void insertBulk(List<?> data) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            insertBulk(db, data);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } else {
            insertBulk(transactionDb, data);
        }
    }

    /**
     * Inserting list of data
     *
     * @param db - write database
     * @param data - collections of data to be inserted into a table
     */
    public void insertBulk(SQLiteDatabase db, List<?> data) {
        // An empty list writes nothing. The log line names the table of the first element, but
        // each object is inserted into its own class's table.
        if (data.size() == 0)
            return;

        Log.log("insert into " + table(data.get(0).getClass()));
        for (Object object: data) {
            // db.insert returns -1 on failure. That value is stored into dbId as is.
            long newRowId = db.insert(table(object), null, objectToValues(object));
            setEntityId(object, newRowId);
        }
    }

    /**
     * Inserting data
     *
     * @param object - object to be inserted into a table
     */
    public long insert(Object object) {
        long result = 0;
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            result = insert(db, object);
            db.close();
        } else {
            result = insert(transactionDb, object);
        }
        return result;
    }

    /**
     * Inserting data
     *
     * @param db - write database
     * @param object - object to be inserted into a table
     */
    public long insert(SQLiteDatabase db, Object object) {
        Log.log("insert into " + table(object));
        long newRowId = db.insert(table(object), null, objectToValues(object));
        setEntityId(object, newRowId);
        return newRowId;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // update
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Updating data
     *
     * @param clazz - class of object
     * @param values - data to be updated in a table
     * @param where - where sql clause without where keyword
     * @param whereArgs - object for specified where clause
     */
    public void update(Class<?> clazz, ContentValues values, String where, Object... whereArgs) {
        update(clazz, values, where, objectsToStrings(whereArgs));
    }

    /**
     * Updating data
     *
     * @param clazz - class of object
     * @param values - data to be updated in a table
     * @param where - where sql clause without where keyword
     * @param whereArgs - object for specified where clause
     */
    public void update(Class<?> clazz, ContentValues values, String where, String[] whereArgs) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            update(db, clazz, values, where, whereArgs);
            db.close();
        } else {
            update(transactionDb, clazz, values, where, whereArgs);
        }
    }

    /**
     * Updating data
     *
     * @param db - write database
     * @param values - data to be updated in a table
     * @param where - where sql clause without where keyword
     * @param whereArgs - object for specified where clause
     */
    public void update(SQLiteDatabase db, Class<?> clazz, ContentValues values, String where, String[] whereArgs) {
        Log.log("update " + table(clazz) + " " + where);
        db.update(table(clazz), values, where, whereArgs);
    }

    /**
     * Updating data
     *
     * @param object - object to be updated in a table
     */
    public void update(final Object object) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            update(db, object);
            db.close();
        } else {
            update(transactionDb, object);
        }
    }

    /**
     * Updating data
     *
     * @param db - write database
     * @param object - object to be updated in a table
     */
    public void update(SQLiteDatabase db, final Object object) {
        Log.log("update " + table(object) + " _id = " + getEntityId(object));
        // Objects with a dbId of 0 were never inserted (or have no dbId field), so nothing is
        // updated.
        if (getEntityId(object) != 0) {
            db.update(table(object), objectToValues(object), BaseColumns._ID + " = " + getEntityId(object), null);
        }
    }

    /**
     * Updating list of data
     *
     * @param data - list of data
     */
    public void updateBulk(List<?> data) {
        if (data.size() == 0)
            return;

        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            updateBulk(db, data);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } else {
            updateBulk(transactionDb, data);
        }
    }

    /**
     * Updating list of data
     *
     * @param db - write sql database
     * @param data - list of data
     */
    public void updateBulk(SQLiteDatabase db, List<?> data) {
        if (data.size() == 0)
            return;

        Log.log("update " + table(data.get(0).getClass()));
        for (Object object : data) {
            db.update(table(object), objectToValues(object), BaseColumns._ID + " = " + getEntityId(object), null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // transactions
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void begin() {
        // Transactions do not nest. A second begin before commit throws an exception.
        if (transactionDb != null) {
            throw new RuntimeException("Transaction is not close");
        }
        transactionDb = getWritableDatabase();
        transactionDb.beginTransaction();
    }

    /**
     * This must follow begin(), because transactionDb is null otherwise. There is no rollback
     * path; every begun transaction is committed.
     */
    public void commit() {
        transactionDb.setTransactionSuccessful();
        transactionDb.endTransaction();
        transactionDb.close();
        transactionDb = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // delete
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void delete(Object object) {
        // The id is checked before opening the database, so a delete of an unsaved object does not
        // open it at all.
        if (getEntityId(object) == 0) {
            return;
        }

        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            delete(db, object);
            db.close();
        } else {
            delete(transactionDb, object);
        }
    }

    public void delete(SQLiteDatabase db, final Object object) {
        if (getEntityId(object) == 0) {
            return;
        }
        Log.log("delete " + table(object) + " _id = " + getEntityId(object));
        db.delete(table(object), BaseColumns._ID + " = " + getEntityId(object), null);
    }

    public void delete(Class<?> clazz, String where, Object... whereArgs) {
        delete(clazz, where, objectsToStrings(whereArgs));
    }

    public void delete(Class<?> clazz, String where, String[] whereArgs) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            delete(db, clazz, where, whereArgs);
            db.close();
        } else {
            delete(transactionDb, clazz, where, whereArgs);
        }
    }

    public void delete(SQLiteDatabase db, final Class<?> clazz, String where, String[] whereArgs) {
        Log.log("delete " + table(clazz) + " " + where);
        db.delete(table(clazz), where, whereArgs);
    }

    public void deleteBulk(List<?> data) {
        if (transactionDb == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            deleteBulk(db, data);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } else {
            deleteBulk(transactionDb, data);
        }
    }

    /**
     * Deleting list of data
     *
     * @param db - write sql database
     * @param data - list of data
     */
    public void deleteBulk(SQLiteDatabase db, List<?> data) {
        if (data.size() == 0)
            return;

        Log.log("insert into " + table(data.get(0).getClass()));
        for (Object object : data) {
            db.delete(table(object), BaseColumns._ID + " = " + getEntityId(object), null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // utils
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public long getEntityId(Object object) {
        long id = 0;
        try {
            // A dbId declared in a superclass is found too. Without any dbId the id reads as 0 and
            // setEntityId does nothing.
            Field idField = entityIdField(object.getClass());
            idField.setAccessible(true);
            id = idField.getLong(object);
        } catch (Exception e) {
            Log.e(e);
        }
        return id;
    }

    public void setEntityId(Object object, long id) {
        try {
            Field idField = entityIdField(object.getClass());
            idField.setAccessible(true);
            idField.setLong(object, id);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    private static Field entityIdField(Class<?> clazz) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField("dbId");
        } catch (NoSuchFieldException e) {
            if (clazz.getSuperclass() == null) {
                throw e;
            }
            return entityIdField(clazz.getSuperclass());
        }
    }

    /**
     * Convert class to table name
     *
     * @param clazz - processing class
     */
    public String table(Class<?> clazz) {
        // The table name is the simple class name. Two classes with the same simple name in
        // different packages share one table.
        return clazz.getSimpleName();
    }

    /**
     * Convert object class to table name
     *
     * @param object - processing object
     */
    public String table(Object object) {
        return table(object.getClass());
    }
}
