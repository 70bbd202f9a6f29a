/*
 * Converts between Java objects and JSON for REST calls, producing org.json values on the way out
 * and using Gson on the way in. Outgoing values go through toJson, which passes most types to a
 * Gson from allocGson. Alternatively they go through toJson2, which walks an object's declared
 * fields by reflection and calls toJson for list elements and nested values. Incoming text goes
 * through fromJson2, which parses into the runtime class of a template object, except that
 * SearchResults is built by hand from a "Results" array whose items are parsed recursively. Other
 * helpers install a default TLS socket factory, flatten an exception's cause chain and trim a
 * trailing slash.
 */
package com.htc.cslib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.htc.cslib.json.SearchResults;
import com.htc.cslib.restHelper.WebClasses;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CSRestProxyUtil {
	
	/**
	 * Installs a default SSL socket factory for HttpsURLConnection that validates
	 * server certificates against the platform's default trust store.
	 */
	public static void trustAllHosts() { 
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			// The factory applies to every HttpsURLConnection created afterwards in the process.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// Failures are only printed, leaving the previous default factory in place.
			e.printStackTrace();
		} 
	}
	
	/**
	 * String, Integer and Boolean pass through unchanged. Every other type, including Long, Double
	 * and enums, is serialized by a fresh Gson and reparsed, so an enum constant with ordinal 2
	 * comes back as the Integer 2 and a bean comes back as a JSONObject. A null value throws
	 * NullPointerException at the first getClass call.
	 */
	public static Object toJson(Object value) throws JSONException {
		
		if ((   value.getClass() == String.class				
				|| value.getClass() == Integer.class
				|| value.getClass() == Boolean.class
				)) {
			return value;
		}
		
		Gson gson = allocGson();
		String json = gson.toJson(value);
		// Only an exact ArrayList becomes a JSONArray. Any other value's Gson output is parsed as
		// whatever JSON value it holds.
		if(value.getClass() == ArrayList.class){
			value = new JSONArray(json);
		}else{
			value = new JSONTokener(json).nextValue();
		}
		
		return value;
	}
	
	/**
	 * Builds an org.json value by reflection instead of Gson. Enums become their index, while
	 * boxed numbers, Boolean, Character, String and UUID are returned as they are. An object with
	 * declared fields becomes a JSONObject keyed by field name, and one with no declared fields is
	 * returned unchanged. getDeclaredFields lists only fields declared on the runtime class
	 * itself, so inherited fields are not written, while static ones are.
	 */
	public static Object toJson2(Object obj) {
		Object retval = new Object();
		JSONObject subObj;
		JSONArray  aryJson;
		
		try {
			
			if(obj.getClass().isEnum() ){
				Object[] aryObj = obj.getClass().getEnumConstants();
				// Constants are compared by identity, so retval becomes the position of obj, e.g.
				// 1 for the second constant.
				for(int i=0;i<aryObj.length;i++){
					if(aryObj[i] == obj){
						retval = i;	
						return retval;
					}	
				}
			}else if (   obj.getClass() == byte.class
					  || obj.getClass() == String.class
					  || obj.getClass() == long.class              
					  || obj.getClass() == boolean.class           
					  || obj.getClass() == short.class             
					  || obj.getClass() == int.class               
					  || obj.getClass() == float.class             
					  || obj.getClass() == double.class
					  || obj.getClass() == char.class
					  || obj instanceof Number
					  || obj instanceof Boolean
					  || obj instanceof Character ){
				retval = obj;
				return retval;
			}else if(obj.getClass() == UUID.class){
				if(obj!=null){
					retval = obj;
				}else{
					retval = new UUID(0, 0);
				}
				return retval;
			}else if(obj.getClass().getDeclaredFields().length>0){
				subObj = new JSONObject();
				//	iterate through all the fields, name and values.
				for(Field field: obj.getClass().getDeclaredFields()){
					// Primitive and String fields are stored as read; only a null String can reach
					// JSONObject.NULL here, because primitive fields are boxed and never null.
					if (   field.getType() == byte.class
						|| field.getType() == String.class
						|| field.getType() == long.class              
						|| field.getType() == boolean.class           
						|| field.getType() == short.class             
						|| field.getType() == int.class               
						|| field.getType() == float.class             
						|| field.getType() == double.class
						|| field.getType() == char.class ){
						subObj.put(field.getName(), ((field.get(obj)!= null) ?field.get(obj):JSONObject.NULL));
					}else if(field.getType() == UUID.class){
						subObj.put(field.getName(), ((field.get(obj)!= null) ? field.get(obj):new UUID(0, 0)));
					}else if(field.getType().toString().equals("class java.util.ArrayList")){
						if( (obj !=null && field.get(obj)!=null) ){
							aryJson = new JSONArray();
							ArrayList aryObj = (ArrayList)field.get(obj);
							for(int i=0;i<aryObj.size();i++) {
								aryJson.put(toJson(aryObj.get(i)));
							}
							subObj.put(field.getName(),aryJson);
						}else{
							subObj.put(field.getName(),JSONObject.NULL);
						}
					}else if(field.getType() == Date.class) {
						// Dates become the text \/Date(seconds)\/ with backslash-escaped slashes,
						// using whole seconds from integer division, so a getTime of 1500 ms is
						// written as \/Date(1)\/.
						subObj.put(field.getName(), 
								((field.get(obj)!= null) ?("\\/Date("+((Date)field.get(obj)).getTime()/1000+")\\/").toString():JSONObject.NULL));
					}else{
						// Every other field type, such as boxed numbers, enums or nested objects,
						// is delegated to toJson, with null written as JSONObject.NULL.
						if(field.get(obj) ==  null){
							subObj.put(field.getName(),JSONObject.NULL);
						}else{
							subObj.put(field.getName(),toJson(field.get(obj)));
						}
					}
				}
				retval = subObj;
			}else{
				retval = obj;
			}
		} catch (JSONException e) {
			// The caught exceptions are only printed; retval then stays the placeholder new
			// Object(), since subObj is stored into retval only after the field loop completes.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	
	
	
	/**
	 * Walks the cause chain recursively, writing each level as class(message) followed by " ~~~ "
	 * and ending with an empty string at a null cause. A plain IOException with message "x" gives
	 * "class java.io.IOException(x) ~~~ ". Depths 0 to 10 are written, and depth 11 yields the
	 * DEPTH EXCEEDED marker, so a cyclic chain stops. If a cause is not an Exception, the cast
	 * fails and this level returns the XXX-wrapped message of that failure in place of itself and
	 * the rest.
	 */
	private static String _GetDeepMessage(Exception e, int depth) {
		try {
			return ( null == e ? "" : (depth > 10) ? "GetDeepMessage DEPTH EXCEEDED" : (e.getClass().toString() + "(" + e.getMessage() + ") ~~~ " +  _GetDeepMessage((Exception)e.getCause(), depth+1)));
		} catch (Exception x) {
			return "XXX" + x.getMessage() + "XXX";
		}
	}
	public static String GetDeepMessage(Exception e) {
		return _GetDeepMessage(e, 0);
	}
	

	/**
	 * Delegates to fromJson2. obj is only a template whose runtime class, or SearchResults,
	 * decides how json is parsed; it is not filled in.
	 */
	public static <T, E> T fromJson(T obj, String json, E elementType) throws Exception{

		
		T result;
		Object obj2 = (Object)obj;

		obj2.getClass();
		result =  (T)fromJson2(obj2, json, elementType); 
		
		
		return result;
		
	}

	/**
	 * Only json and type are used: a Gson from allocGson parses json into the given Type, which
	 * can carry generic arguments that a Class cannot.
	 */
	public static <T, E> T fromJson(T obj, String json, E elementType, Type type) throws Exception{

		
		T result;
		Gson gson = allocGson();
		result = gson.fromJson(json, type);
		
		return result;
	}
	
	/**
	 * Searches parentClass.getClasses(), the public member classes, for the one identical to
	 * elementType and creates it through its public no-argument constructor. Returns null when
	 * elementType is not among them. A missing public constructor makes getConstructor throw
	 * NoSuchMethodException, which propagates.
	 */
	@SuppressWarnings("unchecked")
	private static <T, E> T allocateObject(T obj, Class<?>parentClass, E elementType) throws Exception{
		Class<?>[] classes;
		Object object;
		
		classes = parentClass.getClasses();
		
		for( int i=0;i<classes.length;i++){
			if(classes[i]==((Class<T>)elementType)){
				Constructor<?> ctor;
				ctor = classes[i].getConstructor(); 
				ctor.setAccessible(true);
				object = ctor.newInstance();
				return (T)object;
			}
		}
		
		return null;
	}
	/**
	 * For a SearchResults template, json must be an object holding a "Results" array. Count comes
	 * from "Count" when present, otherwise from the array length, so three results without a Count
	 * give Count 3. Each item is parsed by a recursive call with element as template, and Gson
	 * builds a new instance per call, so every added item is a separate object. For a non-empty
	 * array, elementType must be a public member class of WebClasses, because a null element fails
	 * on getClass in the recursion. Any other template is parsed by Gson into obj's runtime class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T, E> T fromJson2(T obj, String json, E elementType) throws Exception{

		T result;
		Gson gson = allocGson();
		Class classOfT = obj.getClass();

		if(obj.getClass().equals(SearchResults.class)){
			SearchResults results = new SearchResults<E>();
	 		result= (T)results;
	 		// deserializeJson wraps text that is not a JSON object as {"value": ...}, which has no
	 		// "Results" key, so getJSONArray then throws JSONException.
	 		JSONObject jsonObj = JSONRequest.deserializeJson(json);
	 		JSONArray array = jsonObj.getJSONArray("Results");
	 		if(jsonObj.has("Count")){
	 			results.Count = jsonObj.getInt("Count");
	 		}else{
	 			results.Count = array.length();
	 		}
	 		T element = allocateObject(obj, WebClasses.class, elementType);
	 		for(int i=0;i<array.length();i++){
	 			element = fromJson2(element,array.getJSONObject(i).toString(), elementType);
	 			results.add(element);
	 		}
		}else{
		    
	 		result= (T)gson.fromJson(json, classOfT);
		}
		
		return result;
		
	}

	/**
	 * Maps enums to and from their ordinal; the enum class being read is passed in as the Type,
	 * and its static values() is called by reflection.
	 */
	private static class EnumAsIntegerTypeAdapter implements JsonSerializer<Enum>, JsonDeserializer<Enum>, InstanceCreator<Enum> {
		public JsonElement serialize(Enum src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.ordinal());
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Enum deserialize(JsonElement json, Type classOfT, JsonDeserializationContext context) throws JsonParseException {
			Class<Enum> enumClass;
			enumClass = (Class<Enum>)classOfT;
			Enum[] enums = null;
			try {
				Method method;
				method = enumClass.getMethod("values");
				enums = (Enum[])method.invoke(null);
			} catch (NoSuchMethodException e1) {
				throw new  RuntimeException(e1);
			} catch (IllegalAccessException e) {
				throw new  RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new  RuntimeException(e);
			}
			// Indexes the constants by the JSON number, so 2 for an enum {A, B, C} yields C; a
			// number outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
			return enums[json.getAsInt()];
		}
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Enum createInstance(Type type) {
			Class<Enum> enumClass = (Class<Enum>)type;
			Enum[] enums = null;
			try {
				Method method;
				method = enumClass.getMethod("values");
				enums = (Enum[])method.invoke(null);
			} catch (NoSuchMethodException e1) {
				throw new  RuntimeException(e1);
			} catch (IllegalAccessException e) {
				throw new  RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new  RuntimeException(e);
			}
			// When Gson needs a fresh instance of the enum, it gets the first constant.
			return enums[0];
		}
		@Override
		public String toString() {
			return EnumAsIntegerTypeAdapter.class.getSimpleName();
		}
	}

	
	/**
	 * Reads a JSON array into an ArrayList without converting items to the declared element type.
	 * Object items stay as Gson JsonObject and all others are read with getAsString, so [1,
	 * {"a":2}] yields ["1", JsonObject]. An empty array yields null rather than an empty list, and
	 * a non-array value makes getAsJsonArray throw. Only reading is customised; writing lists uses
	 * Gson's default.
	 */
	private static class ArrayListTypeAdapter<T> implements JsonDeserializer<T>{
		@SuppressWarnings("unchecked")
		@Override
		public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        	ArrayList<T> results = new ArrayList<T>();
            JsonArray array = json.getAsJsonArray();
            if(array.size()<=0){
            	return null;
            }
            for (JsonElement element : array) {
            	results.add((element.isJsonObject())?(T)element.getAsJsonObject():(T)element.getAsString());
            }
            return (T)results;
		}
	}

	private static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			// getTime() is divided by 1000, so 1500 ms is written as /Date(1)/.
			return  new JsonPrimitive("/Date("+src.getTime()/1000+")/");
		}
		
		public Date deserialize(JsonElement json, Type classOfT, JsonDeserializationContext context) throws JsonParseException {
			// Removes slashes, quotes, "Date(" and ")", leaving the number and an optional offset,
			// e.g. "/Date(1000+0130)/" becomes "1000+0130".
			String dateOnlyStr = json.getAsString()
									.replace("/", "").replace("\"", "")
									.replace("Date(", "").replace(")", "");
			// Splits only at a sign that follows a digit, so a leading minus stays in parts[0].
			String[] parts = dateOnlyStr.split("(?<=\\d)[+-]");
			
			// Any + in the text marks a positive offset, which is then subtracted; a - offset is
			// added.
			Boolean positiveTimezoneOffset = dateOnlyStr.indexOf("+")>=0;

			long dateVal = Long.parseLong(parts[0]);
			
			// Only a four-digit hhmm suffix is applied. For "1000+0130" the offset is 1*3600000 +
			// 30*60000 = 5400000 ms, negated for +, so the Date is built from 1000 - 5400000 =
			// -5399000 ms.
			if(parts.length>1 && parts[1].length()==4){
				long offset = Long.parseLong(parts[1].substring(0, 2))*60*60*1000  // two digit hour offset
				+ Long.parseLong(parts[1].substring(2, 4))*60*1000;           // two digit minute offset
				if(positiveTimezoneOffset){
					offset = offset * -1;
				}
				dateVal = dateVal + offset;
			}
			
			return new Date(dateVal);
		}
		
		@Override public String toString() {
			return DateTypeAdapter.class.getSimpleName();
		}
	}

	/**
	 * A new Gson is built on each call. registerTypeAdapter matches these exact declared types,
	 * not their subtypes; the Enum adapter is registered for the whole enum hierarchy.
	 */
	public static Gson allocGson(){
		Gson gson = new GsonBuilder()
			.registerTypeHierarchyAdapter(Enum.class, new EnumAsIntegerTypeAdapter())
			.registerTypeAdapter(Date.class, new DateTypeAdapter())
			.registerTypeAdapter(ArrayList.class, new ArrayListTypeAdapter<Object>())
			.create();
		return gson;
	}

	/**
	 * Removes at most one trailing slash, so "a//" becomes "a/"; null and empty strings are
	 * returned unchanged.
	 */
	public static String removeTrailingSeparator(String s) {
	    return (s != null) && (s.length() > 0) && (s.charAt(s.length() - 1) == '/') ? s.substring(0, s.length() - 1) : s;
	}
	
}
