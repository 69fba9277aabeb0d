package com.ralnevan.global.android.models;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms SDK Models (or any other annotated object) into a JSONObject.
 * This enables you to map object members to JSON paths via @JsonKey annotations. For example:
 * <p/>
 * <at>ExposeAsObject
 * public class X
 * {
 *   <at>JsonKey(key="primitive_value.x")
 *   int x;
 *   <at>JsonKey(key="primitive_value.y")
 *   int y;
 * }
 * <p/>
 * would turn into a JSON object: {
 * "primitive_value": {
 * x: 0;
 * y: 1;
 * }
 * }
 *
 * @platforms android
 */
@PublicAPI
public class JSONBuilder
{
  /**
   * @platforms android
   */
  public class AnnotationExpectedException extends Exception
  {
    private static final long serialVersionUID = 1L;
    private Class<?> expectedAnnotation;
    private Object obj;

    /**
     * @platforms android
     */
    public AnnotationExpectedException(Class<?> expectedAnnotation, Object obj)
    {
      // Both arguments must be non-null, because both are turned into text for the message.
      super("Expected object (" + obj.toString() + ") to have " + expectedAnnotation.toString() + " annotation.");
      this.expectedAnnotation = expectedAnnotation;
      this.obj = obj;
    }

    Class<?> getExpectedAnnotation()
    {
      return expectedAnnotation;
    }


    Object getObject()
    {
      return obj;
    }

  }

  /**
   * @platforms android
   */
  public class JSONConversionException extends Exception
  {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a JSONConversionException with an explanatory message.
     *
     * @param message
     * <p/>
     * Detail about the reason for the exception.
     * @platforms android
     */
    public JSONConversionException(String message)
    {
      super(message);
    }

    /**
     * Constructs a JSONConversionException with an explanatory message and the Exception that caused it.
     *
     * @param message
     * <p/>
     * Detail about the reason for the exception.
     * @param e
     * <p/>
     * Exception leading to this exception.
     * @platforms android
     */
    public JSONConversionException(String message, Exception e)
    {
      super(message, e);
    }
  }

  /**
   * @platforms android
   */
  private void populateObject(JSONObject o,
                              Class<?> c,
                              Object of)
    throws JSONBuilder.JSONConversionException,
           IllegalArgumentException,
           InvocationTargetException
  {
    // Only classes carrying ExposeAsObject, and anonymous classes, contribute anything. An
    // unannotated superclass or interface is skipped, and so are its own ancestors, because the
    // recursion sits inside this check.
    if (c.isAnnotationPresent(ExposeAsObject.class) || c.isAnonymousClass())
    {
      // Order is superclass, then interfaces, then this class's fields, then its methods. A later
      // write to the same path replaces an earlier one, so a subclass member overrides an
      // inherited one at the same path.
      Class<?> parent = c.getSuperclass();
      if (parent != null)
      {
        populateObject(o, parent, of);
      }

      Class<?> interfaces[] = c.getInterfaces();
      for (Class<?> iface : interfaces)
      {
        populateObject(o, iface, of);
      }

      // getDeclaredFields returns only this class's own fields. Inherited ones arrive through the
      // recursion above.
      for (Field f : c.getDeclaredFields())
      {
        JsonKey annotation = f.getAnnotation(JsonKey.class);
        Object value = null;

        try
        {
          // An annotated field is read even when it is private. Other fields are read too but
          // skipped below.
          if (annotation != null)
          {
            f.setAccessible(true);
          }
          value = f.get(of);
        }
        catch (IllegalAccessException e)
        {
        }

        // Null values are omitted entirely, and no intermediate objects are created for their
        // path.
        if (annotation != null && value != null)
        {
          putValueAtPath(o, annotation.key(), value);
        }
      }

      for (Method m : c.getDeclaredMethods())
      {
        JsonKey annotation = m.getAnnotation(JsonKey.class);
        Object value = null;

        try
        {
          // Only annotated methods are called, even when private. An exception thrown inside the
          // method escapes as InvocationTargetException.
          if (annotation != null)
          {
            m.setAccessible(true);
            value = m.invoke(of);
          }
        }
        catch (IllegalAccessException e)
        {
        }

        if (annotation != null && value != null)
        {
          putValueAtPath(o, annotation.key(), value);
        }
      }
    }
  }

  /**
   * @platforms android
   */
  private void putValueAtPath(JSONObject root,
                              String path,
                              Object v)
    throws JSONConversionException
  {
    JSONObject o = root;
    try
    {
      // A dotted path names nested objects. For example, "primitive_value.x" reuses or creates
      // "primitive_value" and then sets "x" inside it. StringTokenizer drops empty tokens, so
      // "a..b" acts like "a.b". An empty path makes nextToken throw NoSuchElementException, which
      // is not caught here.
      StringTokenizer st = new StringTokenizer(path, ".");
      String key = st.nextToken();

      while (st.hasMoreTokens())
      {
        // optJSONObject also returns null when the key holds a non-object value. In that case the
        // value is replaced by a new empty object.
        JSONObject next = o.optJSONObject(key);
        if (next == null)
        {
          next = new JSONObject();
          o.put(key, next);
        }

        key = st.nextToken();
        o = next;
      }

      // Only the last token receives the converted value, replacing whatever was stored under it.
      o.put(key, getJSONValue(v));
    }
    catch (JSONException e)
    {
      throw new JSONConversionException("error during addJsonValue", e);
    }
  }

  /**
   * @platforms android
   */
  public Object getJSONValue(Object o)
    throws JSONBuilder.JSONConversionException
  {
    // o must be non-null, since getClass is called before any check.
    Class<? extends Object> c = o.getClass();
    // A JSONObject is passed through as-is, before any annotation check.
    if (o instanceof JSONObject)
    {
      return o;
    }
    else if (c.isAnnotationPresent(ExposeAsObject.class) || c.isAnonymousClass())
    {
      return (toJSONObject(o));
    }
    else if (o instanceof Iterable<?>)
    {
      return (toJSONArray((Iterable<?>)o));
    }
    else if (c.isArray())
    {
      // Only int, boolean and long primitive arrays have their own overloads. Any other array must
      // be an array of objects.
      if (c.getComponentType() == int.class)
      {
        return (toJSONArray((int[])o));
      }
      if (c.getComponentType() == boolean.class)
      {
        return (toJSONArray((boolean[])o));
      }
      else if (c.getComponentType() == long.class)
      {
        return (toJSONArray((long[])o));
      }
      else
      {
        return (toJSONArray((Object[])o));
      }
    }
    else if (o instanceof Number || o instanceof Boolean || o instanceof String)
    {
      return (o);
    }
    else
    {
      throw new JSONConversionException("Type cannot be converted to JSON object");
    }
  }

  /**
   * <p/>
   * Transforms a Java Array into a JSONArray.
   *
   * @param array
   * <p/>
   * Array containing JSON friendly values.
   * @return JSONArray.
   * @throws JSONConversionException
   * <p/>
   * Wrapping JSONException in this JSONConversionException. Basically only works with awkward argument types.
   * @platforms android
   */
  public <T> JSONArray toJSONArray(T[] array)
    throws JSONConversionException
  {
    JSONArray ret = new JSONArray();
    // Each element is converted recursively, so elements must be non-null and convertible. The
    // first failure aborts the whole array.
    for (T value : array)
    {
      ret.put(getJSONValue(value));
    }
    return ret;
  }

  /**
   * <p/>
   * Transforms a Java Iterable into a JSONArray.
   *
   * @param iterable
   * <p/>
   * Iterable containing JSON friendly values.
   * @return JSONArray.
   * @throws JSONConversionException
   * <p/>
   * Wrapping JSONException in this JSONConversionException. Basically only works with awkward argument types.
   * @platforms android
   */
  public JSONArray toJSONArray(Iterable<?> iterable)
    throws JSONConversionException
  {
    JSONArray ret = new JSONArray();
    for (Object o : iterable)
    {
      ret.put(getJSONValue(o));
    }
    return ret;
  }

  /**
   * <p/>
   * Transforms a Java boolean Array into a JSONArray.
   *
   * @param array
   * <p/>
   * Array containing JSON friendly values.
   * @return JSONArray.
   * @throws JSONConversionException
   * <p/>
   * Wrapping JSONException in this JSONConversionException. Basically only works with awkward argument types.
   * @platforms android
   */
  public JSONArray toJSONArray(boolean[] array)
    throws JSONConversionException
  {
    JSONArray ret = new JSONArray();
    for (boolean value : array)
    {
      ret.put(value);
    }
    return ret;
  }

  /**
   * <p/>
   * Transforms a Java Array into a JSONArray.
   *
   * @param array
   * <p/>
   * Array containing JSON friendly values.
   * @return JSONArray.
   * @throws JSONConversionException
   * <p/>
   * Wrapping JSONException in this JSONConversionException. Basically only works with awkward argument types.
   * @platforms android
   */
  public JSONArray toJSONArray(long[] array)
    throws JSONConversionException
  {
    JSONArray ret = new JSONArray();
    for (long value : array)
    {
      ret.put(value);
    }
    return ret;
  }

  /**
   * <p/>
   * Transforms a Java Array into a JSONArray.
   *
   * @param array
   * <p/>
   * Array containing JSON friendly values.
   * @return JSONArray.
   * @throws JSONConversionException
   * <p/>
   * Wrapping JSONException in this JSONConversionException. Basically only works with awkward argument types.
   * @platforms android
   */
  public JSONArray toJSONArray(int[] array)
    throws JSONConversionException
  {
    JSONArray ret = new JSONArray();
    for (int value : array)
    {
      ret.put(value);
    }
    return ret;
  }

  /**
   * <p/>
   * Transforms a SDK module model into a JSONObject, using annotations to specify the field locations.
   *
   * @param o
   * <p/>
   * SDK model.
   * @return JSONObject.
   * @throws JSONConversionException
   * <p/>
   * Wrapping any exception raised during the conversion in this JSONConversionException.
   * @platforms android
   */
  public JSONObject toJSONObject(Object o)
    throws JSONBuilder.JSONConversionException
  {
    // Every exception, including AnnotationExpectedException, is wrapped, so callers only ever see
    // JSONConversionException.
    try
    {
      Class<? extends Object> c = o.getClass();
      if (c.isAnnotationPresent(ExposeAsObject.class) || c.isAnonymousClass())
      {
        JSONObject ret = new JSONObject();
        populateObject(ret, c, o);
        return ret;
      }
      else
      {
        throw new AnnotationExpectedException(ExposeAsObject.class, o);
      }
    }
    catch (Exception e)
    {
      throw new JSONConversionException("Error while toJsonObject", e);
    }
  }
}
