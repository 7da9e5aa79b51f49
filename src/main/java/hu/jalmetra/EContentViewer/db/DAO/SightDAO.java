/*
 * Stores Sight beans in a local SQLite table and rebuilds them from it. List and map fields are
 * flattened into delimited text, and the extra URL list into Gson JSON. getContentValues and
 * initWithContentValues are the two halves of that mapping. Every select method runs raw SQL
 * through the shared DatabaseHandler, turns each cursor row back into a Sight with
 * initWithContentValues and attaches category ids from SightCategoryDAO; selectByIdAndLang also
 * attaches the image gallery from SightImageDAO. The search methods return only matching ids by
 * joining sights with the sightToCategory link table, and the bulk inserts run in one transaction
 * while reporting progress through Conn.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class SightDAO extends DAOBase<Sight> {
	
	public static final String TAG = "SightDAO";
	
    public static final String TABLE = "sights";
    /**
     * Removes every sight row but leaves the sightToCategory link table untouched; clear runs this
     * statement.
     */
    public static final String DELETE_ALL = "DELETE from " + TABLE;
    
    /**
     * getContentValues and initWithContentValues must match this schema column for column. emails,
     * phones, params and files are stored as delimited text, additionalUrls as JSON and hasQRCode
     * as an integer, so adding a Sight field means changing this string and both mapping methods.
     */
    public static final String CREATE_SIGHT_TABLE = "CREATE TABLE IF NOT EXISTS " + SightDAO.TABLE + "(\r\n"
													  + "id integer primary key not null,\r\n"
													  + "lid integer,\r\n"
													  + "name text,\r\n"
													  + "lang text,\r\n"
													  + "locationId integer,\r\n"
													  + "regionId integer,\r\n"
													  + "locationName text,\r\n"
													  + "openingHours text,\r\n"
													  + "prices text,\r\n"
													  + "contact text,\r\n"
													  + "shortDescription text,\r\n"
													  + "longDescription text,\r\n"
													  + "postCode text,\r\n"
													  + "city text,\r\n"
													  + "address text,\r\n"
													  + "locationDescription text,\r\n"
													  + "latitude real,\r\n"
													  + "longitude real,\r\n"
													  + "thumbnail text,\r\n"
													  + "hasQRCode integer,\r\n"
													  + "emails text,\r\n"
													  + "phones text,\r\n"
													  + "additionalUrls text,\r\n"
													  + "googleMapsPlaceId text,\r\n"
													  + "googleMapsUrl text,\r\n"
													  + "params text,\r\n"
													  + "groupName text,\r\n"
													  + "files text,\r\n"
									                  + "updated text)";
    
    /**
     * getInstance creates this shared instance, and the context passed on the first call is the
     * one kept for all later callers.
     */
    private static SightDAO instance;
	
    public static SightDAO getInstance(Context context) {
    	
        if (instance == null) {
            instance = new SightDAO(context);
        }
        
        return instance;
    }
	
	/**
	 * Sets mTableName, which selectById, selectByIdAndLang, selectByIds and selectByCategories
	 * build their SQL from; the other methods use TABLE directly, and both hold the same name.
	 */
	public SightDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	/**
	 * Builds the row for insert or update. Simple fields go in as they are, while the collection
	 * fields are encoded so that initWithContentValues can split them back, so each delimiter here
	 * must match the tokenizer used there.
	 */
	@Override
	public ContentValues getContentValues(Sight entity) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", entity.getId());
		initialValues.put("lid", entity.getLid());
		initialValues.put("name", entity.getName());
		initialValues.put("lang", entity.getLang());
	    initialValues.put("locationId", entity.getLocationId());
	    initialValues.put("locationName", entity.getLocationName());
	    initialValues.put("openingHours", entity.getOpeninHours());
	    initialValues.put("prices", entity.getPrices());
	    initialValues.put("contact", entity.getContact());
	    initialValues.put("regionId", entity.getRegionId());
	    initialValues.put("shortDescription", entity.getShortDescription());
	    initialValues.put("longDescription", entity.getLongDescription());
	    initialValues.put("postCode", entity.getPostcode());
	    initialValues.put("city", entity.getCity());
	    initialValues.put("address", entity.getAddress());
	    initialValues.put("locationDescription", entity.getLocationDescription());
	    initialValues.put("latitude", entity.getLatitude());
	    initialValues.put("longitude", entity.getLongitude());
	    initialValues.put("thumbnail", entity.getThumbnail());
	    initialValues.put("hasQRCode", entity.getHasQRCode());
	    
	    
	    StringBuilder sb = new StringBuilder();
	    List<String> emails = entity.getEmails();
	    if (emails != null && emails.size() > 0) {
	    	
	    	for (String email : emails) {
	    		sb.append(email + " ");
	    	}
	    	sb.deleteCharAt(sb.length() - 1);
	    }
	    initialValues.put("emails", sb.toString());
	    
	    sb = new StringBuilder();
	    // Phones use a comma as delimiter instead, so ["123","456"] becomes "123,456", and an
	    // empty list again stores "".
	    List<String> phones = entity.getPhones();
	    if (phones != null && phones.size() > 0) {
	    	
	    	for (String phone : phones) {
	    		sb.append(phone + ",");
	    	}
	    	sb.deleteCharAt(sb.length()-1);
	    }
	    initialValues.put("phones", sb.toString());
	    
	    sb = new StringBuilder();
	    List<Url> urls = entity.getAdditionalUrls();
	    // When the list is null the column is left out of the values entirely, so an insert stores
	    // NULL and an update keeps whatever the row already held; an empty list is stored as "[]".
	    if (urls != null) {
	    	Gson gson = new Gson();
            String json = gson.toJson(urls,new TypeToken<List<Url>> (){}.getType());
            initialValues.put("additionalUrls",json);	
	    }
	    
	    initialValues.put("googleMapsPlaceId",entity.getGoogleMapsPlaceId());
	    initialValues.put("googleMapsUrl",entity.getGoogleMapsUrl());
	    
	    sb = new StringBuilder();
	    // Each entry is written as key, one space, value, and entries are joined with commas, so
	    // {"k":"v w"} becomes "k v w". The text follows the key set's iteration order, which the
	    // map type decides.
	    Map<String,String> params = entity.getParams();
	    if (params != null && !params.isEmpty()) {
	    	 Set<String> keys = params.keySet();
	    	 for (String key : keys) {
	    		 sb.append(key +" "+params.get(key) + ",");
	    	 }
	    	 sb.deleteCharAt(sb.length()-1);
	    }
	    initialValues.put("params",sb.toString());
	    
	    initialValues.put("groupName",entity.getGroup());
	    
	    sb = new StringBuilder();
	    // File URLs are space-joined like the emails, and a null or empty list stores "".
	    List<String> urlList = entity.getFilesUrl();
	    if (urlList != null && urlList.size() > 0) {
	    	
	    	for (String url : urlList) {
	    		sb.append(url + " ");
	    	}
	    	sb.deleteCharAt(sb.length() - 1);
	    }
	    initialValues.put("files", sb.toString());
	    initialValues.put("updated", entity.getUpdated());
		return initialValues;
	}

	/**
	 * Reverses getContentValues, reading each column by the same name it was written under;
	 * emails, phones and files always come back as lists, empty when the stored text is null or
	 * blank.
	 */
	@Override
	public Sight initWithContentValues(ContentValues values) {
		
		Sight entity = new Sight();
		entity.setId(values.getAsInteger("id"));
		entity.setLid(values.getAsInteger("lid"));
		entity.setName(values.getAsString("name"));
		entity.setLang(values.getAsString("lang"));
		entity.setLocationId(values.getAsInteger("locationId"));
		entity.setLocationName(values.getAsString("locationName"));
		entity.setOpeninHours(values.getAsString("openingHours"));
		entity.setPrices(values.getAsString("prices"));
		entity.setContact(values.getAsString("contact"));
		entity.setRegionId(values.getAsInteger("regionId"));
		entity.setShortDescription(values.getAsString("shortDescription"));
		entity.setLongDescription(values.getAsString("longDescription"));
		entity.setPostcode(values.getAsString("postCode"));
		entity.setCity(values.getAsString("city"));
		entity.setAddress(values.getAsString("address"));
		entity.setLocationDescription(values.getAsString("locationDescription"));
		entity.setLatitude(values.getAsFloat("latitude"));
		entity.setLongitude(values.getAsFloat("longitude"));
		entity.setThumbnail(values.getAsString("thumbnail"));
		entity.setHasQRCode(values.getAsInteger("hasQRCode"));
		
		String str = values.getAsString("emails");
		List<String> emails = new ArrayList<String>();
		if (str != null) {
			// StringTokenizer skips empty tokens, so "" yields an empty list and repeated spaces
			// create no blank entries.
			StringTokenizer tz = new StringTokenizer(str, " ");
			while (tz.hasMoreTokens()) {
				emails.add(tz.nextToken());
			}
		}
		entity.setEmails(emails);
		
		str = values.getAsString("phones");
		List<String> phones = new ArrayList<String>();
		if (str != null) {
			StringTokenizer tz = new StringTokenizer(str, ",");
			while (tz.hasMoreTokens()) {
				phones.add(tz.nextToken());
			}
		}
		entity.setPhones(phones);
        
        // When the column is NULL the bean keeps whatever default Sight gives it; otherwise Gson
        // rebuilds the list from the JSON that getContentValues wrote.
        str = values.getAsString("additionalUrls");
		if (str != null) {
			Gson gson = new Gson();
		    List<Url> results = gson.fromJson(str, new TypeToken<List<Url>>(){}.getType());
		    entity.setAdditionalUrls(results);
		}
		
		entity.setGoogleMapsPlaceId(values.getAsString("googleMapsPlaceId"));
		entity.setGoogleMapsUrl(values.getAsString("googleMapsUrl"));
		
		// This column is tokenized without a null check and relies on holding text, which
		// getContentValues always supplies, at least as "".
		str = values.getAsString("params");
		Map<String,String> params = new HashMap<String,String>();
		StringTokenizer tz = new StringTokenizer(str,",");
		while (tz.hasMoreTokens()) {
			String entry = tz.nextToken();
			// The key is the text before the first space and the value is everything after it, so
			// "k v w" gives key "k" and value "v w". A value may contain spaces but not commas,
			// and a key may contain neither.
			params.put(entry.substring(0,entry.indexOf(" ")), entry.substring(entry.indexOf(" ")+1));
		}
		entity.setParams(params);
		
		entity.setGroup(values.getAsString("groupName"));
		
		str = values.getAsString("files");
		List<String> urlList = new ArrayList<String>();
		if (str != null) {
			StringTokenizer fileTz = new StringTokenizer(str, " ");
			while (fileTz.hasMoreTokens()) {
				urlList.add(fileTz.nextToken());
			}
		}
		entity.setFilesUrl(urlList);
		entity.setUpdated(values.getAsString("updated"));
		
		return entity;
		
	}
	
	/**
	 * Returns every sight stored for the given language, each with its category ids but without
	 * its image gallery. The list is empty, never null, when nothing matches or a query fails.
	 */
	public List<Sight> selectAll(String language) {
		
		List<Sight> result = new ArrayList<Sight>();
		String query = "SELECT * FROM " + TABLE + " WHERE lang=?";
		Cursor cursor = null;
		
		try {
    		
    		// The language is bound as a query parameter rather than concatenated into the SQL.
    		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { language });
    		if (cursor != null && cursor.getCount() > 0) {
    			
    			while (cursor.moveToNext()) {
    				
    				Sight entity = initWithContentValues(Toolkit.convertToContentValues(cursor));

    				// One extra query per row fetches this sight's category ids from the link
    				// table.
    				List<Integer> ids = SightCategoryDAO.getInstance(getContext()).selectBySight(entity.getId());
    				entity.setCategories(ids);
    				result.add(entity);
    			}
    		}
    		
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Looks up a sight by id in any language and returns the first row found, or null when there
	 * is none or the query fails.
	 */
	@Override
	public Sight selectById(int id) {
		
    	Cursor cursor = null;
    	String query = "SELECT * FROM " + mTableName + " WHERE id = " + id;
    	Sight entity = null;
    	
    	try {
    		
    		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			
    			cursor.moveToFirst();
    			entity = initWithContentValues(Toolkit.convertToContentValues(cursor));
    			List<Integer> ids = SightCategoryDAO.getInstance(getContext()).selectBySight(entity.getId());
    			entity.setCategories(ids);
    			// Returning here still runs the finally block, so the cursor is closed on this
    			// path too.
    			return entity;
    		}
    		
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	
		return entity;
	}
	
	/**
	 * Works like selectById but is limited to one language, and it is the only lookup here that
	 * also fills the image gallery from SightImageDAO.
	 */
	public Sight selectByIdAndLang(int id, String lang) {
		
    	Cursor cursor = null;
    	String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
    	Sight entity = null;
    	
    	try {
    		
    		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { lang });
    		if (cursor != null && cursor.getCount() > 0) {
    			
    			cursor.moveToFirst();
    			entity = initWithContentValues(Toolkit.convertToContentValues(cursor));
    			List<Integer> ids = SightCategoryDAO.getInstance(getContext()).selectBySight(entity.getId());
    			entity.setCategories(ids);
    			List<SightImage> images = SightImageDAO.getInstance(getContext()).selectImagesOfSight(entity.getId());
    			entity.setImageGallery(images);
    		}
    		
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	
		return entity;
	}
	
	/**
	 * Fetches the sights whose ids are listed, each with its category ids; the ids are inlined
	 * into an IN clause, so [4, 9] gives "id IN (4,9)".
	 */
	public List<Sight> selectByIds(List<Integer> ids, String lang) {
		
		List<Sight> result = new ArrayList<Sight>();
		StringBuilder sb = new StringBuilder();
		
		for (Integer id : ids) {
			
			sb.append(id + ",");
		}
		String where = sb.substring(0, sb.length()-1); // az utolso vesszo nelkul

		String query = "SELECT * FROM " + mTableName + " WHERE id IN (" + where + ")";
		Cursor cursor = null;
		
		try {
    		
    		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			
    			while (cursor.moveToNext()) {
    				
    				Sight entity = initWithContentValues(Toolkit.convertToContentValues(cursor));
    				
    				// Reassigns the ids parameter to this sight's category ids; the IN list was
    				// built before the loop, so this does not change the query.
    				ids = SightCategoryDAO.getInstance(getContext()).selectBySight(entity.getId());
    				entity.setCategories(ids);
    				result.add(entity);
    			}
    		}
    		
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the sights linked to any of the given category ids. DISTINCT keeps a sight that
	 * belongs to several of those categories from appearing more than once.
	 */
	public List<Sight> selectByCategories(List<Integer> categoryIds, String lang) {
		
		List<Sight> result = new ArrayList<Sight>();
		StringBuilder sb = new StringBuilder();
		
		for (Integer id : categoryIds) {
			
			sb.append(id + ",");
		}
		String where = sb.substring(0, sb.length()-1); // az utolso vesszo nelkul

		String query = "SELECT DISTINCT " + mTableName + ".* FROM " + mTableName + ", sightToCategory" + 
					   " WHERE " + mTableName + ".id = sightToCategory.sightId" +
					   " AND sightToCategory.categoryId IN (" + where + ")";
		Cursor cursor = null;
		
		try {
    		
    		cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			
    			while (cursor.moveToNext()) {
    				
    				Sight entity = initWithContentValues(Toolkit.convertToContentValues(cursor));
    				
    				List<Integer> ids = SightCategoryDAO.getInstance(getContext()).selectBySight(entity.getId());
    				entity.setCategories(ids);
    				result.add(entity);
    			}
    		}
    		
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns only the ids of sights in the given language whose name contains searchWord and that
	 * belong to at least one of the given categories. A null search word becomes "" and so matches
	 * every name.
	 */
	public ArrayList<Integer> selectSightsBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord) {
		if(searchWord == null){searchWord = "";}
		ArrayList<Integer> result = new ArrayList<Integer>();
		String query = null;
		String categoryIDs = "";
		// Ids are joined with a comma and a space, so [3, 7] gives "3, 7" for the IN clause.
		if (categoryIds != null && !categoryIds.isEmpty())
			categoryIDs = Integer.toString(categoryIds.get(0));
		for(int i = 1; i<categoryIds.size() ; i++){
			categoryIDs = categoryIDs + ", "+ String.valueOf(categoryIds.get(i));
		}
		query = "SELECT DISTINCT sights.id "
			+ "FROM sights "
			+ "INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId "
			+ "WHERE sights.lang = ? "
			+ "AND sights.name LIKE ? "
			+ "AND sightToCategory.categoryId IN ("+categoryIDs+")";


		Cursor cursor = null;
		DatabaseHandler dbHandler = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// The word is wrapped in % wildcards so LIKE matches it anywhere in the name, e.g.
			// "bridge" becomes "%bridge%"; SQLite's LIKE ignores ASCII case by default.
			cursor = dbHandler.rawQuery(query, new String[] { lang, "%" + searchWord + "%" });
    		if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// Reads the id column by name; the SELECT returns only that one column.
					result.add(cursor.getInt(cursor.getColumnIndex("id")));
					cursor.moveToNext();
				}
				
    		} 
    		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Unlike the entity lookups above, the search methods close the database handler when
			// they finish.
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		Log.d(TAG, "result size: " + result.size());
		return result;
	}//selectSightsBySearchWord
	
	/**
	 * Runs the same search as selectSightsBySearchWord plus a substring match on city, with the
	 * ids sorted by sight name. A null city becomes "" and then filters nothing.
	 */
	public ArrayList<Integer> selectSightsBySearchWordAndCity(ArrayList<Integer> categoryIds, String lang, String searchWord, String city) {
		if(searchWord == null){searchWord = "";}
		if(city == null){city = "";}
		ArrayList<Integer> result = new ArrayList<Integer>();
		String query = null;
		String categoryIDs = "";
		if (categoryIds != null && !categoryIds.isEmpty())
			categoryIDs = Integer.toString(categoryIds.get(0));
		for(int i = 1; i<categoryIds.size() ; i++){
			categoryIDs = categoryIDs + ", " + String.valueOf(categoryIds.get(i));
		}
		query = "SELECT DISTINCT sights.id "
			+ "FROM sights "
			+ "INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId "
			+ "WHERE sights.lang = ? "
			+ "AND sights.name LIKE ? "
			+ "AND sights.city LIKE ? "
			+ "AND sightToCategory.categoryId IN ("+categoryIDs+") "
			+ "ORDER BY sights.name ASC";


		Cursor cursor = null;
		DatabaseHandler dbHandler = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// The three placeholders are bound in order: language, name pattern, city pattern.
			cursor = dbHandler.rawQuery(query, new String[] { lang, "%" + searchWord + "%", "%" + city + "%" });
    		if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					result.add(cursor.getInt(cursor.getColumnIndex("id")));
					cursor.moveToNext();
				}
				
    		} 
    		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		Log.d(TAG, "result size: " + result.size());
		return result;
	}
	
	/**
	 * Runs the same search with an optional region filter and sorts by name. When regionIds is
	 * null or empty the region condition is left out, so every region matches.
	 */
	public ArrayList<Integer> selectSightsBySearchWordAndRegion(ArrayList<Integer> categoryIds, ArrayList<Integer> regionIds, String lang, String searchWord) {
		if(searchWord == null){searchWord = "";}
		ArrayList<Integer> result = new ArrayList<Integer>();
		String query = null;
		String categoryIDs = "";
		if (categoryIds != null && !categoryIds.isEmpty())
			categoryIDs = Integer.toString(categoryIds.get(0));
		for(int i = 1; i<categoryIds.size() ; i++){
			categoryIDs = categoryIDs + ", "+ String.valueOf(categoryIds.get(i));
		}
		
		String regionIDs = "";
		if (regionIds != null && !regionIds.isEmpty()) {
			regionIDs = Integer.toString(regionIds.get(0));
			for(int i = 1; i<regionIds.size() ; i++){
				regionIDs = regionIDs + ", "+ String.valueOf(regionIds.get(i));
			}
		}
		// The region clause is appended only when the joined region string is non-empty, e.g.
		// regions [1, 2] add "AND sights.regionId IN (1, 2)".
		query = "SELECT DISTINCT sights.id "
			+ "FROM sights "
			+ "INNER JOIN sightToCategory ON sights.id = sightToCategory.sightId "
			+ "WHERE sights.lang = ? "
			+ "AND sights.name LIKE ? "
			+ "AND sightToCategory.categoryId IN ("+categoryIDs+") "
			+ ((!Toolkit.isNullOrEmpty(regionIDs)) ? "AND sights.regionId IN ("+regionIDs+") " : "")
			+ "ORDER BY sights.name ASC";


		Cursor cursor = null;
		DatabaseHandler dbHandler = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(query, new String[] { lang, "%" + searchWord + "%" });
    		if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					result.add(cursor.getInt(cursor.getColumnIndex("id")));
					cursor.moveToNext();
				}
				
    		} 
    		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		Log.d(TAG, "result size: " + result.size());
		return result;
	}//selectSightsBySearchWordAndRegion
	
	/**
	 * Inserts each sight, its category links and its images inside one transaction. It sends the
	 * list size as the progress maximum and one progress step per sight, and rows are plainly
	 * inserted rather than replaced.
	 */
	public void insertAll(List<Sight> entries) {
		
		try {
			
			DatabaseHandler.getInstance(getContext()).open();
			Conn.sendMax(entries.size());
			int progress = 1;
			Conn.sendProgress(progress);
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights));
			// Every insert up to setTransactionSuccessful is committed together by endTransaction.
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			
			// minden egyes sight beszurasa az adatbazisba
			for (Sight sight : entries) {

				// sight beszurasa
				DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(sight));
				
				// sight kategoria bejegyzesek beszurasa
				ContentValues values = new ContentValues();
				// One ContentValues is reused for all link rows: sightId stays fixed while
				// categoryId is overwritten before each insert, so categories [2, 5] produce the
				// rows (id, 2) and (id, 5).
				values.put("sightId", sight.getId());
				List<Integer> ids = sight.getCategories();
				if (ids != null && !ids.isEmpty()) {
					
					for (Integer id : ids) {
						
						values.put("categoryId", id);
						DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, values);
					}
				}
				
				// sight kepek beszurasa
				List<SightImage> images = sight.getImageGallery();
				if (images != null && !images.isEmpty()) {
					
					for(SightImage image : images){
						
						// Each image goes through SightImageDAO.insert separately while the same
						// transaction is still open.
						SightImageDAO.getInstance(getContext()).insert(image);
					}
				}
				
				Conn.sendProgress(progress++);
				
			}
            
			// Marking the transaction successful before endTransaction is what makes the writes
			// commit; ending it without that call rolls back every sight in the batch.
			DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			DatabaseHandler.getInstance(getContext()).endTransaction();
			DatabaseHandler.getInstance(getContext()).close();
            
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts each sight by id in one transaction. An existing row is updated in place, while a
	 * new one is inserted together with its image gallery, and category links are inserted for
	 * every sight, new or updated.
	 */
	public void insertOrUpdateAll(List<Sight> entries) {
		
		try {
			
			DatabaseHandler.getInstance(getContext()).open();
			Conn.sendMax(entries.size());
			int progress = 1;
			Conn.sendProgress(progress);
			// The status text is the localized message with a fixed " 9/12" suffix.
			Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 9/12");
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			
			// minden egyes sight beszurasa az adatbazisba
			for (Sight sight : entries) {

				// sight insert or update
				int count = DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(sight), "id="+sight.getId(), null);// 0 if none of the rows updated
				// update returns the number of rows changed, so zero means no sight with this id
				// exists yet. Only in that case are the row and its images inserted, so images of
				// existing sights are left as they are.
				if(count == 0){
					// sight insert
					DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(sight));
					
					// if new sight insert, insert new sight image
					SightImageDAO.getInstance(getContext()).insertAll(sight.getImageGallery());
				}
				
				// sight kategoria bejegyzesek beszurasa
				ContentValues values = new ContentValues();
				// Link rows are built as in insertAll, with categoryId replaced before each
				// insert.
				values.put("sightId", sight.getId());
				List<Integer> ids = sight.getCategories();
				if (ids != null && !ids.isEmpty()) {
					
					for (Integer id : ids) {
						
						values.put("categoryId", id);
						DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, values);
					}
				}
				
				Conn.sendProgress(progress++);
			}
            
			DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			DatabaseHandler.getInstance(getContext()).endTransaction();
			DatabaseHandler.getInstance(getContext()).close();
            
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one SQL string holding a delete for the sight row and one for its category links,
	 * passes it to execSQL, and returns false only when that call throws.
	 */
	@Override
	public Boolean delete(int id) {
		
		String query = "DELETE FROM " + TABLE + " WHERE id=" + id + 
					   ";DELETE FROM sightToCategory WHERE sightId=" + id;
		
		try {
			DatabaseHandler.getInstance(getContext()).open().execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	// mindet torli az ids tombben megadott ertekeknel
	public void deleteAll(List<Integer> ids) {
		
		// A null list does nothing; each id is deleted on its own and the boolean results are
		// ignored.
		if (ids != null) {
			
			for (int id : ids) {
				delete(id);
			}
		}
	}
	
	/**
	 * Empties the sights table through DELETE_ALL, printing any failure instead of rethrowing it,
	 * and takes its context from ApplicationContext rather than from the DAO.
	 */
	public void clear() {
		
		try {
			
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
