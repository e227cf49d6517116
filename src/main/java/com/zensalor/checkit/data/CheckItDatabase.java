/*
 * Reads the app's local SQLite file CheckIT.sqlite and turns query rows into model objects for
 * crops, country settings and plant-damage lookups. Every query method opens the database itself,
 * runs one raw SQL statement, copies the cursor rows into new objects, and closes cursor and
 * database in a finally block, so no connection is shared between calls. Most queries are
 * localized through the country selected in AppPreferences, either by calling getLanguageCode or
 * by calling findCountryCode directly. The list methods give an empty list when nothing matches
 * and null when anything throws, so callers must check for both.
 */
package com.zensalor.checkit.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zensalor.checkit.model.FlaggedItem;
import com.zensalor.checkit.model.ImageItem;
import com.zensalor.checkit.model.IndexedItem;
import com.zensalor.checkit.model.LocalizedName;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.OrderedItem;
import com.zensalor.checkit.model.RankedItem;
import com.zensalor.checkit.model.ScoredItem;
import com.zensalor.checkit.model.SyncRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getInstance keeps one process-wide instance, but the query methods read no instance fields, so
 * each call stands on its own and depends only on its arguments and the database file.
 */
public class CheckItDatabase
{
    /**
     * Created lazily by getInstance and only assigned while holding the class lock there.
     */
    private static CheckItDatabase instance;
    private String currentKey;
    /**
     * Entries are WeakReference objects, so holding one in this list does not by itself keep its
     * target from being garbage-collected.
     */
    private ArrayList<WeakReference<Object> > listeners;
    private HashMap<String, String> cache;

    /**
     * Public, so callers can also build separate instances; getInstance is the path that shares
     * one. The fields start with no key, an empty cache map and an empty listener list.
     */
    public CheckItDatabase(final Context context)
    {
        this.currentKey = null;
        this.cache = new HashMap<String, String>();
        this.listeners = new ArrayList<WeakReference<Object> >();
        context.getApplicationContext();
    }

    /**
     * Synchronizing on the class object means two threads making the first call at the same time
     * still create only one instance. Later calls ignore their context argument and return the
     * same object.
     */
    public static CheckItDatabase getInstance(final Context context) {
        synchronized (CheckItDatabase.class) {
            if (CheckItDatabase.instance == null) {
                CheckItDatabase.instance = new CheckItDatabase(context.getApplicationContext());
            }
            return CheckItDatabase.instance;
        }
    }

    /**
     * Returns null when no CountryCode row has this Id or the query fails. Id goes to id and
     * LanguageCode goes to languageCode. loadPlant and listPlantsByGroup rely on that mapping when
     * they use getId as CountryCode.Id and getLanguageCode as the language code.
     */
    public MeasureRecord findCountryCode(final Context context, final int id) {
        final Context applicationContext = context.getApplicationContext();
        // Opened per call in private mode and created empty if the file does not exist. The
        // finally block closes it, so every call pays the open cost but leaves no handle behind.
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        MeasureRecord countryCode = null;
        try {
            // The id is concatenated into the SQL text. Only the first returned row is read, so
            // any further rows with the same Id are ignored.
            cursor = database.rawQuery("SELECT Id, Code, LanguageCode, Name, NUTZERGRP_ID, ProductSetCode FROM CountryCode WHERE Id = " + id, null);
            // A null cursor or an empty result leaves countryCode null.
            if (cursor != null && cursor.moveToFirst()) {
                countryCode = new MeasureRecord();
                countryCode.setId(cursor.getInt(0));
                countryCode.setCountryCode(cursor.getString(1));
                countryCode.setLanguageCode(cursor.getString(2));
                countryCode.setName(cursor.getString(3));
                countryCode.setUserGroupId(cursor.getInt(4));
                countryCode.setProductSetCode(cursor.getString(5));
            }
        }
        catch (Exception ex) {
            // Errors are printed and swallowed. Resetting to null discards a record that was only
            // partly filled before the failure.
            ex.printStackTrace();
            countryCode = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return countryCode;
    }

    /**
     * Looks up the country id stored in AppPreferences with findCountryCode and returns that
     * record's LanguageCode. If no row matches, findCountryCode returns null and this call throws
     * NullPointerException. The localized query methods below call it inside their try blocks, so
     * there the exception becomes a null result.
     */
    public String getLanguageCode(final Context context) {
        return this.findCountryCode(context, AppPreferences.getSelectedLanguage(context)).getLanguageCode();
    }

    /**
     * Returns every CountryCode row sorted by Name, with each column copied the same way as in
     * findCountryCode. An empty table gives an empty list, while a null cursor or any exception
     * gives null.
     */
    public ArrayList<MeasureRecord> listCountryCodes(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        ArrayList<MeasureRecord> list = null;
        try {
            cursor = database.rawQuery("SELECT Id, Code, LanguageCode, Name, NUTZERGRP_ID, ProductSetCode FROM CountryCode Order By Name", null);
            // Returning here still runs the finally block, which closes the database.
            if (cursor == null) {
                return list;
            }
            list = new ArrayList<MeasureRecord>();
            // Starting from the position before the first row, moveToNext visits each row once; an
            // empty result leaves the list empty.
            while (cursor.moveToNext()) {
                final MeasureRecord countryCode = new MeasureRecord();
                countryCode.setId(cursor.getInt(0));
                countryCode.setCountryCode(cursor.getString(1));
                countryCode.setLanguageCode(cursor.getString(2));
                countryCode.setName(cursor.getString(3));
                countryCode.setUserGroupId(cursor.getInt(4));
                countryCode.setProductSetCode(cursor.getString(5));
                list.add(countryCode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    /**
     * Reads the Id and Title columns from the SQL built by SqlQueries.locationsQuery and returns
     * them as RankedItem objects, with Id in rank and Title in label. The four ids and the current
     * language code are passed through unchanged, so any handling of non-positive ids is left to
     * that query builder.
     */
    public List<RankedItem> listLocations(final long plantId, final long symptomId, final long causeId, final long locationDetailId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        List<RankedItem> list = null;
        try {
            try {
                // getLanguageCode opens and closes its own handle on the same file before rawQuery
                // runs, while this method's handle is still open.
                cursor = database.rawQuery(SqlQueries.locationsQuery(plantId, symptomId, causeId, locationDetailId, this.getLanguageCode(applicationContext)), null);
                list = new ArrayList<RankedItem>();
                // Column positions are looked up once by name, so the loop does not depend on the
                // column order of the generated SQL.
                final int idColumn = cursor.getColumnIndex("Id");
                final int titleColumn = cursor.getColumnIndex("Title");
                while (cursor.moveToNext()) {
                    final RankedItem rankedItem = new RankedItem();
                    rankedItem.setRank(cursor.getInt(idColumn));
                    rankedItem.setLabel(cursor.getString(titleColumn));
                    list.add(rankedItem);
                }
            }
            catch (Exception e) {
                list = null;
            }
            // The return value is fixed before the outer finally closes the cursor and the
            // database. The caller therefore gets a fully built list, and both resources are
            // already closed.
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Same pattern as listLocations: Id goes to score and Title goes to label. Returns null on
     * any failure.
     */
    public List<ScoredItem> listLocationDetails(final long plantId, final long locationId, final long causeId, final long symptomId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        List<ScoredItem> list = null;
        try {
            try {
                cursor = database.rawQuery(SqlQueries.detailsQuery(plantId, locationId, causeId, symptomId, this.getLanguageCode(applicationContext)), null);
                list = new ArrayList<ScoredItem>();
                final int idColumn = cursor.getColumnIndex("Id");
                final int titleColumn = cursor.getColumnIndex("Title");
                while (cursor.moveToNext()) {
                    final ScoredItem scoredItem = new ScoredItem();
                    scoredItem.setScore(cursor.getInt(idColumn));
                    scoredItem.setLabel(cursor.getString(titleColumn));
                    list.add(scoredItem);
                }
            }
            catch (Exception e) {
                list = null;
            }
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Same pattern as listLocations: Id goes to index and Title goes to text. Returns null on any
     * failure.
     */
    public List<IndexedItem> listSymptoms(final long plantId, final long locationId, final long causeId, final long locationDetailId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        List<IndexedItem> list = null;
        try {
            try {
                cursor = database.rawQuery(SqlQueries.symptomsQuery(plantId, locationId, causeId, locationDetailId, this.getLanguageCode(applicationContext)), null);
                list = new ArrayList<IndexedItem>();
                final int idColumn = cursor.getColumnIndex("Id");
                final int titleColumn = cursor.getColumnIndex("Title");
                while (cursor.moveToNext()) {
                    final IndexedItem indexedItem = new IndexedItem();
                    indexedItem.setIndex(cursor.getInt(idColumn));
                    indexedItem.setText(cursor.getString(titleColumn));
                    list.add(indexedItem);
                }
            }
            catch (Exception e) {
                list = null;
            }
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Same pattern as listLocations, except the label column is Description. Id goes to order and
     * Description goes to name.
     */
    public List<OrderedItem> listCauses(final long plantId, final long symptomId, final long locationId, final long locationDetailId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        List<OrderedItem> list = null;
        try {
            try {
                cursor = database.rawQuery(SqlQueries.causesQuery(plantId, symptomId, locationId, locationDetailId, this.getLanguageCode(applicationContext)), null);
                list = new ArrayList<OrderedItem>();
                final int idColumn = cursor.getColumnIndex("Id");
                final int descriptionColumn = cursor.getColumnIndex("Description");
                while (cursor.moveToNext()) {
                    final OrderedItem orderedItem = new OrderedItem();
                    orderedItem.setOrder(cursor.getInt(idColumn));
                    orderedItem.setName(cursor.getString(descriptionColumn));
                    list.add(orderedItem);
                }
            }
            catch (Exception e) {
                list = null;
            }
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Lists the damage images for one plant in the current language, each named by its translated
     * nutrient and ordered by nutrient id. DISTINCT keeps one row per id and name pair even when
     * the joins repeat it. Returns an empty list when nothing matches and null on any exception.
     */
    public List<ImageItem> listDamagesByPlant(final long plantId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        try {
            // The plant id and the language code are concatenated directly into the SQL text.
            cursor = database.rawQuery("SELECT DISTINCT S.SCHADBILD_ID as Id, TT.TRANSLATION as Name FROM SCHADBILDER S INNER JOIN NAEHRSTOFF_URSACHE_DETAILS ND on S.SCHADURSDT_ID = ND.SCHADURSDT_ID INNER JOIN NAEHRSTOFFE N ON N.NAEHRSTOFF_ID = ND.NAEHRSTOFF_ID INNER JOIN TEXT_TRANSLATIONS TT ON N.TEXT_ID = TT.TEXT_ID INNER JOIN LANGUAGES L ON L.LANG_ID = TT.LANG_ID WHERE S.PFLANZE_ID = " + plantId + " AND L.LANGUAGE_CODE = '" + this.getLanguageCode(applicationContext) + "' ORDER BY N.NAEHRSTOFF_ID", null);
            final ArrayList<ImageItem> list = new ArrayList<ImageItem>();
            final int idColumn = cursor.getColumnIndex("Id");
            final int nameColumn = cursor.getColumnIndex("Name");
            // Start and finish are logged at debug level, with the class name as the tag, around
            // the row loop.
            Log.d(this.getClass().getCanonicalName(), "Starting..");
            while (cursor.moveToNext()) {
                final ImageItem damageItem = new ImageItem();
                damageItem.setId(cursor.getInt(idColumn));
                damageItem.setName(cursor.getString(nameColumn));
                // Id and index both receive the damage id, so index is not a list position. For
                // rows with ids 7 and 3, the indexes are 7 and 3, not 0 and 1.
                damageItem.setIndex(cursor.getInt(idColumn));
                list.add(damageItem);
            }
            Log.d(this.getClass().getCanonicalName(), "Finishing");
            return list;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Runs the same damage search as listDamagesByPlant, but also joins the symptom and location
     * tables so that extra filters can narrow the result. The plant and language conditions are
     * always part of the query.
     */
    public List<ImageItem> searchDamages(final long plantId, final long symptomId, final long locationId, final long causeDetailId, final long locationDetailId, final long nutrientId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        List<ImageItem> list = null;
        try {
            String query = "SELECT DISTINCT S.SCHADBILD_ID as Id, TT.TRANSLATION as Name FROM SCHADBILDER S INNER JOIN NAEHRSTOFF_URSACHE_DETAILS ND on S.SCHADURSDT_ID = ND.SCHADURSDT_ID INNER JOIN NAEHRSTOFFE N ON N.NAEHRSTOFF_ID = ND.NAEHRSTOFF_ID INNER JOIN TEXT_TRANSLATIONS TT ON N.TEXT_ID = TT.TEXT_ID INNER JOIN LANGUAGES L ON L.LANG_ID = TT.LANG_ID INNER JOIN SCHADSYMPTOMORT DSL on DSL.SCHADBILD_ID = S.SCHADBILD_ID INNER JOIN SCHADENSORT_DETAILS LD on LD.SCHADORTDT_ID = DSL.SCHADORTDT_ID INNER JOIN SCHADENSORTE SD ON SD.SCHAD_ORT_ID = LD.SCHAD_ORT_ID INNER JOIN TEXT_TRANSLATIONS TS ON TS.TEXT_ID = S.TEXT_ID_SYMPTOM WHERE S.PFLANZE_ID =" + plantId + " AND L.LANGUAGE_CODE = '" + this.getLanguageCode(applicationContext) + "'";
            // Filters with a non-positive id are left out of the query
            if (symptomId > 0L) {
                query = query + "  and DSL.SCHADSYMPT_ID = " + symptomId;
            }
            else {
                // With no symptom filter, only damages linked to some symptom are kept. Example:
                // symptomId 0, locationId 3 and all other ids -1 append only ' and
                // DSL.SCHADSYMPT_ID IS NOT NULL  AND SD.SCHAD_ORT_ID = 3' before the ORDER BY.
                query += " and DSL.SCHADSYMPT_ID IS NOT NULL";
            }
            if (locationId > 0L) {
                query = query + "  AND SD.SCHAD_ORT_ID = " + locationId;
            }
            if (causeDetailId > 0L) {
                query = query + "  and S.SCHADURSDT_ID = " + causeDetailId;
            }
            if (nutrientId > 0L) {
                query = query + " and N.NAEHRSTOFF_ID = " + nutrientId;
            }
            if (locationDetailId > 0L) {
                query = query + " and LD.SCHADORTDT_ID = " + locationDetailId;
            }
            // ORDER BY is added last because all the filter conditions have to be appended to the
            // WHERE clause first.
            cursor = database.rawQuery(query + " ORDER BY N.NAEHRSTOFF_ID", null);
            final ArrayList<ImageItem> damages = new ArrayList<ImageItem>();
            final int idColumn = cursor.getColumnIndex("Id");
            final int nameColumn = cursor.getColumnIndex("Name");
            Log.d(this.getClass().getCanonicalName(), "Starting..");
            while (cursor.moveToNext()) {
                final ImageItem damageItem = new ImageItem();
                damageItem.setId(cursor.getInt(idColumn));
                damageItem.setName(cursor.getString(nameColumn));
                damageItem.setIndex(cursor.getInt(idColumn));
                damages.add(damageItem);
            }
            Log.d(this.getClass().getCanonicalName(), "Finishing");
            // Assigned only after the loop finishes, so a failure part way through the loop yields
            // null rather than a partial list.
            list = damages;
        }
        catch (Exception ex) {
            list = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    public List<ImageItem> searchDamagesDefault(final long plantId, final long symptomId, final long locationId, final long causeDetailId, final long locationDetailId, final Context context) {
        // Passes -1 as nutrientId, so the nutrient filter in searchDamages is always left out.
        return this.searchDamages(plantId, symptomId, locationId, causeDetailId, locationDetailId, -1L, context);
    }

    public LocalizedName loadPhotoCredit(final Context context, final long deficiencyId) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        LocalizedName credit = null;
        try {
            cursor = database.rawQuery("SELECT DISTINCT S.SCHADBILD_ID as Id, S.SCHADURSDT_ID as CauseDetailId, TI.TRANSLATION as ImportantFor, TWT.TRANSLATION as MadeWorseBy, S.FOTO_ID as PhotoId, S.PFLANZE_ID as PlantId, TR.TRANSLATION as Reason, TS.TRANSLATION as Symptom, TN.TRANSLATION as Name, N.Abbreviation as NutrientAbbreviation, C.OWNER as Copyright, FG.NAME as Photographer FROM SCHADBILDER S INNER JOIN SCHADSYMPTOMORT SS on S.SCHADBILD_ID = SS.SCHADBILD_ID INNER JOIN SCHADENSORT_DETAILS SD on SS.SCHADORTDT_ID = SD.SCHADORTDT_ID INNER JOIN NAEHRSTOFF_URSACHE_DETAILS NC ON NC.SCHADURSDT_ID = S.SCHADURSDT_ID INNER JOIN NAEHRSTOFFE N ON NC.NAEHRSTOFF_ID = N.NAEHRSTOFF_ID INNER JOIN PFLANZEN P ON P.PFLANZE_ID = S.PFLANZE_ID INNER JOIN PHOSYN_DATA PD ON PD.PHOS_PLANT_ID = P.PHOS_PLANT_ID INNER JOIN TEXT_TRANSLATIONS TR ON TR.TEXT_ID = S.TEXT_ID_REASON INNER JOIN LANGUAGES L ON L.LANG_ID = TR.LANG_ID INNER JOIN TEXT_TRANSLATIONS TS ON TS.TEXT_ID = S.TEXT_ID_SYMPTOM INNER JOIN TEXT_TRANSLATIONS TN ON TN.TEXT_ID = N.TEXT_ID INNER JOIN TEXT_TRANSLATIONS TI ON TI.TEXT_ID = PD.TEXT_ID_IMPORTANTFOR INNER JOIN TEXTS_MADEWORSEBY TW ON TW.NAEHRSTOFF_ID =  N.NAEHRSTOFF_ID INNER JOIN TEXT_TRANSLATIONS TWT ON TW.[TEXT_ID] = TWT.[TEXT_ID] LEFT JOIN FOTOS ON S.PFLANZE_ID = FOTOS.PFLANZE_ID AND S.FOTO_ID = FOTOS.FOTO_ID LEFT JOIN COPYRIGHTS C ON FOTOS.COPYRIGHT_ID = C.COPYRIGHT_ID LEFT JOIN FOTOGRAFEN FG on FOTOS.FOTOGRAF_ID = FG.FOTOGRAF_ID WHERE L.LANG_ID = TS.LANG_ID AND L.LANG_ID = TN.LANG_ID AND L.LANG_ID = TI.LANG_ID AND L.LANG_ID = TWT.LANG_ID AND N.NAEHRSTOFF_ID = PD.NAEHRSTOFF_ID AND S.SCHADBILD_ID = " + deficiencyId + " AND L.LANGUAGE_CODE = '" + this.getLanguageCode(applicationContext) + "'", null);
            if (cursor != null && cursor.moveToFirst()) {
                final int copyrightColumn = cursor.getColumnIndex("Copyright");
                final int photographerColumn = cursor.getColumnIndex("Photographer");
                credit = new LocalizedName();
                credit.setCopyright(cursor.getString(copyrightColumn));
                credit.setPhotographer(cursor.getString(photographerColumn));
            }
        }
        catch (Exception ex) {
            credit = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return credit;
    }

    /**
     * Follows a damage image's cause detail to its nutrient and returns that nutrient's
     * abbreviation. If no row matches, moveToFirst leaves no current row, getString throws, and
     * the catch turns that into null. When several rows match, the first one wins.
     */
    public String loadNutrientAbbreviation(final Context context, final long deficiencyId) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        String abbreviation = null;
        try {
            cursor = database.rawQuery("SELECT ABBREVIATION FROM NAEHRSTOFFE N INNER JOIN NAEHRSTOFF_URSACHE_DETAILS ND ON N.NAEHRSTOFF_ID = ND.NAEHRSTOFF_ID INNER JOIN SCHADBILDER S ON S.SCHADURSDT_ID = ND.SCHADURSDT_ID Where S.SCHADBILD_ID = " + deficiencyId, null);
            cursor.moveToFirst();
            abbreviation = cursor.getString(0);
        }
        catch (Exception ex) {
            abbreviation = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return abbreviation;
    }

    /**
     * Loads the full text record for one damage image in the current language. The record holds
     * the cause detail, plant, photo id, reason, symptom, nutrient name, what the nutrient is
     * important for and what makes the problem worse.
     */
    public SyncRecord loadDeficiency(final long deficiencyId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        SyncRecord deficiency = null;
        try {
            // The placeholders are filled by string replacement; for deficiencyId 42 the condition
            // becomes 'S.SCHADBILD_ID =  42'. Every translation join must match the same language
            // row, so a missing translation for any one text drops the row and the result is null.
            cursor = database.rawQuery("SELECT DISTINCT S.SCHADURSDT_ID as CauseDetailId, S.SCHADBILD_ID as Id, TI.TRANSLATION as ImportantFor, TWT.TRANSLATION as MadeWorseBy, S.FOTO_ID as PhotoId, S.PFLANZE_ID as PlantId, TR.TRANSLATION as Reason, TS.TRANSLATION as Symptom, TN.TRANSLATION as Name FROM SCHADBILDER S INNER JOIN SCHADSYMPTOMORT SS on S.SCHADBILD_ID = SS.SCHADBILD_ID INNER JOIN SCHADENSORT_DETAILS SD on SS.SCHADORTDT_ID = SD.SCHADORTDT_ID INNER JOIN NAEHRSTOFF_URSACHE_DETAILS NC ON NC.SCHADURSDT_ID = S.SCHADURSDT_ID INNER JOIN NAEHRSTOFFE N ON NC.NAEHRSTOFF_ID = N.NAEHRSTOFF_ID INNER JOIN PFLANZEN P ON P.PFLANZE_ID = S.PFLANZE_ID INNER JOIN PHOSYN_DATA PD ON PD.PHOS_PLANT_ID = P.PHOS_PLANT_ID INNER JOIN TEXT_TRANSLATIONS TR ON TR.TEXT_ID = S.TEXT_ID_REASON INNER JOIN LANGUAGES L ON L.LANG_ID = TR.LANG_ID INNER JOIN TEXT_TRANSLATIONS TS ON TS.TEXT_ID = S.TEXT_ID_SYMPTOM INNER JOIN TEXT_TRANSLATIONS TN ON TN.TEXT_ID = N.TEXT_ID INNER JOIN TEXT_TRANSLATIONS TI ON TI.TEXT_ID = PD.TEXT_ID_IMPORTANTFOR INNER JOIN TEXTS_MADEWORSEBY TW ON TW.NAEHRSTOFF_ID =  N.NAEHRSTOFF_ID INNER JOIN TEXT_TRANSLATIONS TWT ON TW.[TEXT_ID] = TWT.[TEXT_ID]   WHERE L.LANG_ID = TS.LANG_ID AND L.LANG_ID = TN.LANG_ID AND L.LANG_ID = TI.LANG_ID AND L.LANG_ID = TWT.LANG_ID AND N.NAEHRSTOFF_ID = PD.NAEHRSTOFF_ID AND S.SCHADBILD_ID =  {deficiencyId} AND L.LANGUAGE_CODE = '{languageCode}'  ".replace("{deficiencyId}", "" + deficiencyId).replace("{languageCode}", "" + this.getLanguageCode(applicationContext)), null);
            // Only the first row becomes a record; if the joins produce several rows for the id,
            // the rest are ignored.
            if (cursor.moveToNext()) {
                final SyncRecord record = new SyncRecord();
                // Columns are looked up by name on each access, so the order of the SELECT list
                // does not matter.
                record.setCauseDetailId(cursor.getLong(cursor.getColumnIndex("CauseDetailId")));
                record.setId(cursor.getLong(cursor.getColumnIndex("Id")));
                record.setImportantFor(cursor.getString(cursor.getColumnIndex("ImportantFor")));
                record.setMadeWorseBy(cursor.getString(cursor.getColumnIndex("MadeWorseBy")));
                record.setPhotoId(cursor.getLong(cursor.getColumnIndex("PhotoId")));
                record.setPlantId(cursor.getLong(cursor.getColumnIndex("PlantId")));
                record.setReason(cursor.getString(cursor.getColumnIndex("Reason")));
                record.setSymptom(cursor.getString(cursor.getColumnIndex("Symptom")));
                record.setName(cursor.getString(cursor.getColumnIndex("Name")));
                deficiency = record;
            }
        }
        catch (Exception ex) {
            deficiency = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return deficiency;
    }

    /**
     * Loads one crop in the given language and uses the country chosen in AppPreferences to pick
     * an alternative crop name. COALESCE prefers the AlternativeCropName text for that country's
     * product set and falls back to the plain translation when the left join finds none.
     */
    public FlaggedItem loadPlant(final String languageCode, final long plantId, final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final SQLiteDatabase database = applicationContext.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        // findCountryCode catches its own errors and may return null. The getId call is inside
        // the try, so a null here also ends in a null result.
        final MeasureRecord countryCode = this.findCountryCode(applicationContext, AppPreferences.getSelectedLanguage(applicationContext));
        Cursor cursor = null;
        FlaggedItem plant = null;
        try {
            cursor = database.rawQuery("SELECT PFLANZEN.PHOS_PLANT_ID as CropCode, PFLANZEN.PFLANZE_ID as Id, COALESCE(ACN.AlternativeText, TT.TRANSLATION ) as Name, PlantDetail.ImageName as ImageName FROM PFLANZEN INNER JOIN Languages L ON L.LANG_ID = TT.LANG_ID INNER JOIN TEXT_TRANSLATIONS TT ON PFLANZEN.TEXT_ID = TT.TEXT_ID INNER JOIN PLANTDETAIL ON PLANTDETAIL.PFLANZE_ID = PFLANZEN.PFLANZE_ID INNER JOIN CountryCode CC ON  L.LANGUAGE_CODE = CC.LANGUAGECODE LEFT JOIN AlternativeCropName ACN on CC.ProductSetCode = ACN.ProductSetCode AND ACN.PHOS_PLANT_ID = PFLANZEN.PHOS_PLANT_ID WHERE L.LANGUAGE_CODE = '" + languageCode + "' AND PFLANZEN.PFLANZE_ID = " + plantId + " AND CC.Id = " + countryCode.getId(), null);
            final int cropCodeColumn = cursor.getColumnIndex("CropCode");
            final int idColumn = cursor.getColumnIndex("Id");
            final int nameColumn = cursor.getColumnIndex("Name");
            final int imageNameColumn = cursor.getColumnIndex("ImageName");
            if (cursor.moveToNext()) {
                final FlaggedItem item = new FlaggedItem();
                item.setCropCode(cursor.getInt(cropCodeColumn));
                item.setId(cursor.getInt(idColumn));
                item.setName(cursor.getString(nameColumn));
                // Plants always start unflagged, and key holds the detail image name.
                item.setFlagged(false);
                item.setKey(cursor.getString(imageNameColumn));
                plant = item;
            }
            // Null when no row matches. The finally block still closes the cursor and the database
            // before this value reaches the caller.
            return plant;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Lists the crops assigned to a user group for the country chosen in AppPreferences, sorted by
     * displayed name. The language filter uses the LanguageCode from that country record. Names
     * use the same alternative-name fallback as loadPlant. The database is opened from the context
     * as passed, while findCountryCode switches to the application context.
     */
    public List<FlaggedItem> listPlantsByGroup(final String languageCode, final int userGroupId, final Context context) {
        final SQLiteDatabase database = context.openOrCreateDatabase("CheckIT.sqlite", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        List<FlaggedItem> list = null;
        try {
            // This call is inside the try, so if findCountryCode returns null, the getLanguageCode
            // call on the next line throws and the method returns null.
            final MeasureRecord countryCode = this.findCountryCode(context, AppPreferences.getSelectedLanguage(context));
            cursor = database.rawQuery("SELECT PFLANZEN.PFLANZE_ID as Id, COALESCE(ACN.AlternativeText, TT.TRANSLATION ) as PlantName, PFLANZEN.PHOS_PLANT_ID as CropCode, PlantDetail.ImageName as ImagePath FROM CountryCode INNER JOIN NutzerGruppen on CountryCode.[NUTZERGRP_ID] = NutzerGruppen.Nutzergrp_Id INNER JOIN NUTZERGRUPPEN_PFLANZEN ON NutzerGruppen.Nutzergrp_Id = NUTZERGRUPPEN_PFLANZEN.Nutzergrp_Id INNER JOIN PFLANZEN ON  NUTZERGRUPPEN_PFLANZEN.PFLANZE_ID = PFLANZEN.PFLANZE_ID INNER JOIN PlantDetail on PlantDetail.PFLANZE_ID = PFLANZEN.PFLANZE_ID  INNER JOIN TEXT_TRANSLATIONS TT on TT.TEXT_ID = PFLANZEN.TEXT_ID  INNER JOIN LANGUAGES L on L.LANG_ID = TT.LANG_ID LEFT JOIN AlternativeCropName ACN on CountryCode.ProductSetCode = ACN.ProductSetCode AND ACN.PHOS_PLANT_ID = PFLANZEN.PHOS_PLANT_ID WHERE  L.LANGUAGE_CODE = '" + countryCode.getLanguageCode() + "' AND CountryCode.Id = " + countryCode.getId() + " AND NUTZERGRUPPEN_PFLANZEN.NUTZERGRP_ID = " + userGroupId + " ORDER BY PlantName", null);
            final ArrayList<FlaggedItem> plants = new ArrayList<FlaggedItem>();
            // Puts the cursor before the first row, which is where a new cursor already starts, so
            // the loop begins at row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final FlaggedItem plant = new FlaggedItem();
                // Each column is looked up by its SELECT alias on every row, so the order of the
                // SELECT list does not matter.
                plant.setCropCode(cursor.getShort(cursor.getColumnIndex("CropCode")));
                plant.setId(cursor.getShort(cursor.getColumnIndex("Id")));
                plant.setFlagged(false);
                plant.setName(cursor.getString(cursor.getColumnIndex("PlantName")));
                plant.setKey(cursor.getString(cursor.getColumnIndex("ImagePath")));
                plants.add(plant);
            }
            // Assigned only after the loop, so a failure part way through gives null rather than a
            // partial list.
            list = plants;
        }
        catch (Exception ex) {
            list = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }
}
