/*
 * Builds the SQL for four linked filter queries over the same join of plant tables. Each query
 * lists causes, locations, symptoms or location details for one plant in one language, narrowed by
 * whichever of the other three selections are set. A static block assembles each template once
 * with three format slots (plant id, language code and a condition block). The query methods fill
 * those slots with String.format. QueryBuilder turns each selection into an "AND column = value"
 * clause for the third slot.
 */
package com.zensalor.checkit.data;

class SqlQueries {

    /**
     * Each template has exactly three %s slots, in the order plant id, language code, extra
     * conditions, matching the String.format calls below.
     */
    private static final String causesSql;
    private static final String locationsSql;
    private static final String symptomsSql;
    private static final String detailsSql;

    static {
        // Retrieve disorders for a given plant, symptom and location
        QueryBuilder causesBuilder = new QueryBuilder(new StringBuilder());
        // All location tables are joined so the SD and LD aliases exist for the optional
        // conditions. Group By on the id keeps one row per cause, although the joins fan out over
        // every matching symptom and location row.
        causesBuilder.appendClause("SELECT CD.SCHADURSDT_ID as Id, " +
                "TT.TRANSLATION as Description")
                .appendClause("FROM SCHADURSACHE_DETAILS CD")
                .appendClause("INNER JOIN TEXT_TRANSLATIONS TT on TT.TEXT_ID = CD.TEXT_ID")
                .appendClause("INNER JOIN LANGUAGES L ON L.LANG_ID = TT.LANG_ID")
                .appendClause("INNER JOIN SCHADBILDER D on CD.SCHADURSDT_ID = D.SCHADURSDT_ID")
                .appendClause("INNER JOIN SCHADSYMPTOMORT DSL on D.SCHADBILD_ID = DSL.SCHADBILD_ID")
                .appendClause("INNER JOIN SCHADENSORT_DETAILS LD on DSL.SCHADORTDT_ID = LD.SCHADORTDT_ID")
                .appendClause("INNER JOIN SCHADENSORTE SD ON SD.SCHAD_ORT_ID = LD.SCHAD_ORT_ID")
                .appendClause("WHERE D.PFLANZE_ID = %s " +
                        " AND L.LANGUAGE_CODE = '%s'")
                .appendClause("%s")
                .appendClause("Group By CD.SCHADURSDT_ID ORDER BY Description");
        causesSql = causesBuilder.toString();

        // Retrieve plant part locations for a given plant, symptom and disorder
        QueryBuilder locationsBuilder = new QueryBuilder(new StringBuilder());
        // Starts from SCHADENSORTE and joins toward SCHADBILDER, the reverse of the causes query.
        // Group By leaves one row per location, ordered by title.
        locationsBuilder.appendClause("SELECT DISTINCT SD.SCHAD_ORT_ID as Id," +
                "TT.TRANSLATION as Title")
                .appendClause("FROM SCHADENSORTE SD")
                .appendClause("INNER JOIN SCHADENSORT_DETAILS LD ON SD.SCHAD_ORT_ID = LD.SCHAD_ORT_ID")
                .appendClause("INNER JOIN TEXT_TRANSLATIONS TT on TT.TEXT_ID = SD.TEXT_ID")
                .appendClause("INNER JOIN LANGUAGES L ON L.LANG_ID = TT.LANG_ID")
                .appendClause("INNER JOIN SCHADSYMPTOMORT DSL on LD.SCHADORTDT_ID = DSL.SCHADORTDT_ID")
                .appendClause("INNER JOIN SCHADBILDER D on DSL.SCHADBILD_ID = D.SCHADBILD_ID")
                .appendClause("Where D.PFLANZE_ID = %s " +
                        "AND L.LANGUAGE_CODE = '%s'")
                .appendClause("%s")
                .appendClause("Group By SD.SCHAD_ORT_ID ORDER BY Title");
        locationsSql = locationsBuilder.toString();

        // Retrieve symptoms for a given plant, disorder and location
        QueryBuilder symptomsBuilder = new QueryBuilder(new StringBuilder());
        // Both location tables are joined even though only symptom columns are selected, so the SD
        // and LD conditions below have their aliases.
        symptomsBuilder.appendClause("SELECT DISTINCT S.SCHADSYMPT_ID as Id," +
                "TT.TRANSLATION as Title")
                .appendClause("FROM SCHADSYMPTOME S")
                .appendClause("INNER JOIN TEXT_TRANSLATIONS TT on TT.TEXT_ID = S.TEXT_ID")
                .appendClause("INNER JOIN LANGUAGES L ON L.LANG_ID = TT.LANG_ID")
                .appendClause("INNER JOIN SCHADSYMPTOMORT DSL on S.SCHADSYMPT_ID = DSL.SCHADSYMPT_ID")
                .appendClause("INNER JOIN SCHADBILDER D on DSL.SCHADBILD_ID = D.SCHADBILD_ID")
                .appendClause("INNER JOIN SCHADENSORT_DETAILS LD on DSL.SCHADORTDT_ID = LD.SCHADORTDT_ID")
                .appendClause("INNER JOIN SCHADENSORTE SD ON SD.SCHAD_ORT_ID = LD.SCHAD_ORT_ID")
                .appendClause("Where D.PFLANZE_ID = %s " +
                        "AND L.LANGUAGE_CODE = '%s'")
                .appendClause("%s")
                .appendClause("Group By S.SCHADSYMPT_ID ORDER BY Title");
        symptomsSql = symptomsBuilder.toString();

        // Retrieve location details for a given plant, disorder, location and symptom
        QueryBuilder detailsBuilder = new QueryBuilder(new StringBuilder());
        // Ordered by TT.TRANSLATION, the same value exposed as Title.
        detailsBuilder.appendClause("SELECT DISTINCT LD.SCHADORTDT_ID as Id," +
                "TT.TRANSLATION as Title")
                .appendClause("FROM SCHADENSORTE SD")
                .appendClause("INNER JOIN SCHADENSORT_DETAILS LD ON SD.SCHAD_ORT_ID = LD.SCHAD_ORT_ID")
                .appendClause("INNER JOIN TEXT_TRANSLATIONS TT on TT.TEXT_ID = LD.TEXT_ID")
                .appendClause("INNER JOIN LANGUAGES L ON L.LANG_ID = TT.LANG_ID")
                .appendClause("INNER JOIN SCHADSYMPTOMORT DSL on LD.SCHADORTDT_ID = DSL.SCHADORTDT_ID")
                .appendClause("INNER JOIN SCHADBILDER D on DSL.SCHADBILD_ID = D.SCHADBILD_ID")
                .appendClause("WHERE D.PFLANZE_ID = %s " +
                        "AND L.LANGUAGE_CODE = '%s'")
                .appendClause("%s")
                .appendClause("Group By LD.SCHADORTDT_ID ORDER BY TT.TRANSLATION");
        detailsSql = detailsBuilder.toString();
    }

    /**
     * Any id of -1 or less means not selected and adds no condition; 0 and above are applied. For
     * example, plantId 5, symptomId 3, locationId -1, locationDetailId 7 and code "de" give "WHERE
     * D.PFLANZE_ID = 5 AND L.LANGUAGE_CODE = 'de' AND DSL.SCHADSYMPT_ID = 3 AND LD.SCHADORTDT_ID =
     * 7" before Group By.
     */
    static String causesQuery(long plantId, long symptomId, long locationId, long locationDetailId, String languageCode) {
        QueryBuilder conditionBuilder = new QueryBuilder(new StringBuilder());
        if (locationId > -1) {
            conditionBuilder.appendCondition("SD.SCHAD_ORT_ID", String.valueOf(locationId));
        }
        if (symptomId > -1) {
            conditionBuilder.appendCondition("DSL.SCHADSYMPT_ID", String.valueOf(symptomId));
        }
        if (locationDetailId > -1) {
            conditionBuilder.appendCondition("LD.SCHADORTDT_ID", String.valueOf(locationDetailId));
        }
        // With no selections the third slot is empty and only adds spaces before Group By.
        return String.format(causesSql, String.valueOf(plantId), languageCode, conditionBuilder.toString());
    }

    /**
     * The cause filter uses D.SCHADURSDT_ID from SCHADBILDER because this query does not join
     * SCHADURSACHE_DETAILS.
     */
    static String locationsQuery(long plantId, long symptomId, long causeId, long locationDetailId, String languageCode) {
        QueryBuilder conditionBuilder = new QueryBuilder(new StringBuilder());
        if (causeId > -1) {
            conditionBuilder.appendCondition("D.SCHADURSDT_ID", String.valueOf(causeId));
        }
        if (symptomId > -1) {
            conditionBuilder.appendCondition("DSL.SCHADSYMPT_ID", String.valueOf(symptomId));
        }
        if (locationDetailId > -1) {
            conditionBuilder.appendCondition("LD.SCHADORTDT_ID", String.valueOf(locationDetailId));
        }
        return String.format(locationsSql, String.valueOf(plantId), languageCode, conditionBuilder.toString());
    }

    /**
     * Filters on cause, location and location detail, but never on symptom, since symptoms are
     * what this query lists.
     */
    static String symptomsQuery(long plantId, long locationId, long causeId, long locationDetailId, String languageCode) {
        QueryBuilder conditionBuilder = new QueryBuilder(new StringBuilder());
        if (causeId > -1) {
            conditionBuilder.appendCondition("D.SCHADURSDT_ID", String.valueOf(causeId));
        }
        if (locationId > -1) {
            conditionBuilder.appendCondition("SD.SCHAD_ORT_ID", String.valueOf(locationId));
        }
        if (locationDetailId > -1) {
            conditionBuilder.appendCondition("LD.SCHADORTDT_ID", String.valueOf(locationDetailId));
        }
        return String.format(symptomsSql, String.valueOf(plantId), languageCode, conditionBuilder.toString());
    }

    /**
     * The location-detail id is this query's output, so it is never used as a filter here.
     */
    static String detailsQuery(long plantId, long locationId, long causeId, long symptomId, String languageCode) {
        QueryBuilder conditionBuilder = new QueryBuilder(new StringBuilder());
        if (causeId > -1) {
            conditionBuilder.appendCondition("D.SCHADURSDT_ID", String.valueOf(causeId));
        }
        if (locationId > -1) {
            conditionBuilder.appendCondition("SD.SCHAD_ORT_ID", String.valueOf(locationId));
        }
        if (symptomId > -1) {
            conditionBuilder.appendCondition("DSL.SCHADSYMPT_ID", String.valueOf(symptomId));
        }
        return String.format(detailsSql, String.valueOf(plantId), languageCode, conditionBuilder.toString());
    }

    /**
     * Every fragment is followed by one space, so clauses never run together. Methods return this
     * for chaining.
     */
    private static class QueryBuilder {

        private StringBuilder buffer;

        public QueryBuilder(StringBuilder buffer) {
            this.buffer = buffer;
        }

        public QueryBuilder appendClause(String clause) {
            buffer.append(clause);
            buffer.append(" ");
            return this;
        }

        /**
         * Appends "AND column = value " with the value inserted as text. Callers pass ids already
         * converted with String.valueOf.
         */
        public QueryBuilder appendCondition(String column, String value) {
            appendClause("AND").appendClause(column).appendClause("=").appendClause(value);
            return this;
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }
}
