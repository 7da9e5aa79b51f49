/*
 * Stores pack offers in the SQLite table pack_offer and reads them back by language. Each row
 * converts to and from a PackOffer through ContentValues, and the items and gallery lists are kept
 * as JSON text. Every query opens the shared DatabaseHandler, binds the language as a parameter,
 * turns each cursor row into ContentValues through Toolkit and passes it to initWithContentValues.
 * insertOrUpdateAll writes a whole batch in one transaction and reports progress through Conn,
 * while deleteAll removes rows one id at a time. Errors are printed and swallowed, so callers get
 * null, an empty list or false instead of an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.PackOffer;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.List;

public class PackOfferDAO extends DAOBase<PackOffer> {

    public static final String TAG = "PackOfferDAO";

    public static final String TABLE = "pack_offer";

    /**
     * Rows are keyed by id alone, so one id holds one row whatever its language, and the items and
     * galleries columns hold JSON arrays.
     */
    public static final String CREATE_PACK_OFFER_TABLE = "" +
        "CREATE TABLE IF NOT EXISTS pack_offer(" +
        "\r\nid integer primary key not null," +
        "\r\nname text," +
        "\r\nlanguage text," +
        "\r\nlong_description text," +
        "\r\nthumbnail text," +
        "\r\nimage_path text," +
        "\r\nupdated_at text," +
        "\r\nitems text," +
        "\r\ngalleries text)";

    /**
     * Adds the image_path column to a pack_offer table that does not have it yet.
     */
    public static final String ADD_IMAGE_PATH_COLUMN = "ALTER TABLE pack_offer ADD image_path text";

    public static final String DELETE_ALL       = "" +
            "DELETE from pack_offer";

    private static PackOfferDAO instance;
    /**
     * Creates the single shared instance on first use and keeps the context from that first call,
     * so later contexts are ignored.
     */
    public static PackOfferDAO getInstance(Context context) {
        if (instance == null) {
            instance = new PackOfferDAO(context);
        }

        return instance;
    }

    public PackOfferDAO(Context context) {
        super(context);

        mTableName = TABLE;
    }

    @Override
    public ContentValues getContentValues(PackOffer packOffer) {
        ContentValues values = new ContentValues();

        values.put("id", packOffer.getId());
        values.put("name", packOffer.getName());
        values.put("language", packOffer.getLanguage());
        values.put("long_description", packOffer.getLongDescription());
        values.put("thumbnail", packOffer.getThumbnail());
        values.put("image_path", packOffer.getImagePath());
        values.put("updated_at", packOffer.getUpdatedAt());
        // The list types are passed to Gson explicitly so the generic element types are kept, and
        // initWithContentValues reads them back with the same types.
        String galleriesJson = new Gson().toJson(packOffer.getImages(), new TypeToken<List<String>>(){}.getType());
        values.put("galleries", galleriesJson);
        String itemsJson = new Gson().toJson(packOffer.getItems(), new TypeToken<List<Pair<String, Integer>>>(){}.getType());
        values.put("items", itemsJson);

        return values;
    }

    @Override
    public PackOffer initWithContentValues(ContentValues cv) {
        PackOffer packOffer = new PackOffer();

        packOffer.setId(cv.getAsInteger("id"));
        packOffer.setName(cv.getAsString("name"));
        packOffer.setLanguage(cv.getAsString("language"));
        packOffer.setLongDescription(cv.getAsString("long_description"));
        packOffer.setThumbnail(cv.getAsString("thumbnail"));
        packOffer.setImagePath(cv.getAsString("image_path"));
        packOffer.setUpdatedAt(cv.getAsString("updated_at"));
        String itemsJson = cv.getAsString("items");
        // Gson returns null for a null JSON string, so a row with no items or galleries text gives
        // null lists rather than empty ones.
        List<Pair<String, Integer>> items = new Gson().fromJson(itemsJson, new TypeToken<List<Pair<String, Integer>>>(){}.getType());
        packOffer.setItems(items);
        String galleriesJson = cv.getAsString("galleries");
        List<String> galleries = new Gson().fromJson(galleriesJson, new TypeToken<List<String>>(){}.getType());
        packOffer.setImages(galleries);

        return packOffer;
    }

    public PackOffer selectByIdAndLang(int id, String language) {
        // The int id is joined directly into the SQL while the language is bound as a parameter.
        // Only the first matching row is read, and null is returned when nothing matches or the
        // query fails.
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND language = ?";
        PackOffer packOffer = null;

        DatabaseHandler db = null;
        Cursor cursor = null;

        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, new String[]{language});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                packOffer = initWithContentValues(cv);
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

        return packOffer;
    }

    public List<PackOffer> selectAll(String language) {
        String sql = "SELECT * FROM " + TABLE + " WHERE language=?";
        List<PackOffer> packOffers = new ArrayList<>();

        DatabaseHandler db = null;
        Cursor cursor = null;

        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, new String[]{language});
            if (cursor != null && cursor.getCount() > 0) {
                // A new cursor sits before its first row, so moveToNext visits each row once. No
                // match or an error gives an empty list.
                while (cursor.moveToNext()) {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    PackOffer packOffer = initWithContentValues(cv);
                    packOffers.add(packOffer);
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

        return packOffers;
    }

    public List<Integer> selectAllIds(String language) {
        String sql = "SELECT id FROM " + TABLE + " WHERE language=?";
        List<Integer> ids = new ArrayList<>();
        DatabaseHandler db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, new String[]{language});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Only the id column is selected, so its index is looked up by name instead of
                    // converting the whole row.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    ids.add(id);
                }
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public List<PackOffer> selectAllBySight(int id, String language) {
        // Uses the same filter as selectByIdAndLang but collects the results into a list. With id
        // as the primary key in the schema above, the list holds at most one offer.
        String sql = "SELECT * FROM " + TABLE + " WHERE id=" + id + " AND language=?";
        List<PackOffer> packOffers = new ArrayList<>();

        DatabaseHandler db = null;
        Cursor cursor = null;

        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, new String[]{language});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    PackOffer packOffer = initWithContentValues(cv);
                    packOffers.add(packOffer);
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

        return packOffers;
    }

    public void insertOrUpdateAll(List<PackOffer> packOffers) {
        try {
            DatabaseHandler.getInstance(getContext()).open();
            // The progress maximum equals the batch size and the bar starts at 1. The message adds
            // a fixed step label after the resource string.
            Conn.sendMax(packOffers.size());
            Conn.sendProgress(1);
            Conn.sendMessage(getContext().getString(R.string.msg_process_sights) + " 10/12");
            // One transaction covers the whole batch, so all rows are committed together by
            // setTransactionSuccessful and endTransaction.
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            int progressVal = 1;
            for (PackOffer packOffer : packOffers) {
                // Insert only when no existing row was updated
                int rowsAffected =
                    DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(packOffer), "id=" + packOffer.getId(), null);
                // The update matches on id only, so an offer whose id is already stored under
                // another language replaces that row instead of adding a second one.
                if (rowsAffected == 0) {
                    DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(packOffer));
                }
                // Post-increment sends 1, 2, … n for n offers. For example, three offers send 1, 2
                // and 3 after the initial 1, so the last value equals the maximum set above.
                Conn.sendProgress(progressVal++);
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

    @Override
    public Boolean delete(int id) {
        // Returns true whenever execSQL does not throw, including when no row has this id.
        String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;
        boolean success = false;

        DatabaseHandler db = null;
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            db.execSQL(sql);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public void deleteAll(List<Integer> ids) {
        // A null list is ignored. Each id is deleted by its own statement outside any transaction,
        // and because delete catches its own errors, one failure does not stop the loop.
        if (ids != null) {
            for (int id : ids) {
                delete(id);
            }
        }
    }

    /**
     * Always returns null, because lookups here also need the language; use selectByIdAndLang.
     */
    @Override
    public PackOffer selectById(int id) {
        return null;
    }
}
