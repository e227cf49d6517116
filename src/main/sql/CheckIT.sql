-- CheckIT content database.
-- Build: sqlite3 target/assets/database/CheckIT.sqlite < src/main/sql/CheckIT.sql
--
-- Only the tables and columns that the app's queries read are defined here.
-- Id ranges are kept apart so that a mixed-up filter id finds nothing instead of a wrong row:
--   crops (PFLANZEN)            1..5      crop codes (PHOS_PLANT_ID)   101..105
--   nutrients (NAEHRSTOFFE)     1..5      symptoms (SCHADSYMPTOME)     11..15
--   locations (SCHADENSORTE)    21..23    location details             31..36
--   causes (SCHADURSACHE_DET.)  41..45    deficiencies (SCHADBILDER)   201..207
--   photos (FOTOS)              301..307
-- Text ids (TEXT_TRANSLATIONS): 1000s crops, 1100s nutrients, 1200s symptoms, 1300s locations,
-- 1400s location details, 1500s causes, 1600s deficiency symptom texts, 1700s reasons,
-- 1800s "important for" texts, 1900s "made worse by" texts.

PRAGMA encoding = 'UTF-8';

BEGIN TRANSACTION;

-- ---------------------------------------------------------------------------------------------
-- Schema
-- ---------------------------------------------------------------------------------------------

-- Languages of the translated texts.
CREATE TABLE LANGUAGES (
    LANG_ID       INTEGER PRIMARY KEY,
    LANGUAGE_CODE TEXT NOT NULL
);

-- Translated texts; every text id has one row per language.
CREATE TABLE TEXT_TRANSLATIONS (
    TEXT_ID     INTEGER NOT NULL,
    LANG_ID     INTEGER NOT NULL REFERENCES LANGUAGES (LANG_ID),
    TRANSLATION TEXT NOT NULL,
    PRIMARY KEY (TEXT_ID, LANG_ID)
);

-- User groups; each country belongs to one and each group offers its own crops.
CREATE TABLE NutzerGruppen (
    NUTZERGRP_ID INTEGER PRIMARY KEY
);

-- Countries offered on the country screen. LanguageCode must equal LANGUAGES.LANGUAGE_CODE.
CREATE TABLE CountryCode (
    Id             INTEGER PRIMARY KEY,
    Code           TEXT NOT NULL,
    LanguageCode   TEXT NOT NULL,
    Name           TEXT NOT NULL,
    NUTZERGRP_ID   INTEGER NOT NULL REFERENCES NutzerGruppen (NUTZERGRP_ID),
    ProductSetCode TEXT NOT NULL
);

-- Crops. PHOS_PLANT_ID is the crop code used by the web service.
CREATE TABLE PFLANZEN (
    PFLANZE_ID    INTEGER PRIMARY KEY,
    PHOS_PLANT_ID INTEGER NOT NULL,
    TEXT_ID       INTEGER NOT NULL
);

-- Crop tile image, a file under assets/Images/.
CREATE TABLE PlantDetail (
    PFLANZE_ID INTEGER PRIMARY KEY REFERENCES PFLANZEN (PFLANZE_ID),
    ImageName  TEXT NOT NULL
);

-- Crops offered to each user group.
CREATE TABLE NUTZERGRUPPEN_PFLANZEN (
    NUTZERGRP_ID INTEGER NOT NULL REFERENCES NutzerGruppen (NUTZERGRP_ID),
    PFLANZE_ID   INTEGER NOT NULL REFERENCES PFLANZEN (PFLANZE_ID),
    PRIMARY KEY (NUTZERGRP_ID, PFLANZE_ID)
);

-- Crop name used instead of the translation within one product set.
CREATE TABLE AlternativeCropName (
    ProductSetCode  TEXT NOT NULL,
    PHOS_PLANT_ID   INTEGER NOT NULL,
    AlternativeText TEXT NOT NULL,
    PRIMARY KEY (ProductSetCode, PHOS_PLANT_ID)
);

-- Nutrients.
CREATE TABLE NAEHRSTOFFE (
    NAEHRSTOFF_ID INTEGER PRIMARY KEY,
    TEXT_ID       INTEGER NOT NULL,
    Abbreviation  TEXT NOT NULL
);

-- Causes (filter section "cause").
CREATE TABLE SCHADURSACHE_DETAILS (
    SCHADURSDT_ID INTEGER PRIMARY KEY,
    TEXT_ID       INTEGER NOT NULL
);

-- Nutrient behind each cause.
CREATE TABLE NAEHRSTOFF_URSACHE_DETAILS (
    SCHADURSDT_ID INTEGER NOT NULL REFERENCES SCHADURSACHE_DETAILS (SCHADURSDT_ID),
    NAEHRSTOFF_ID INTEGER NOT NULL REFERENCES NAEHRSTOFFE (NAEHRSTOFF_ID),
    PRIMARY KEY (SCHADURSDT_ID, NAEHRSTOFF_ID)
);

-- Symptoms (filter section "symptom").
CREATE TABLE SCHADSYMPTOME (
    SCHADSYMPT_ID INTEGER PRIMARY KEY,
    TEXT_ID       INTEGER NOT NULL
);

-- Parts of the plant (filter section "location").
CREATE TABLE SCHADENSORTE (
    SCHAD_ORT_ID INTEGER PRIMARY KEY,
    TEXT_ID      INTEGER NOT NULL
);

-- Details within a part of the plant (filter section "detail").
CREATE TABLE SCHADENSORT_DETAILS (
    SCHADORTDT_ID INTEGER PRIMARY KEY,
    SCHAD_ORT_ID  INTEGER NOT NULL REFERENCES SCHADENSORTE (SCHAD_ORT_ID),
    TEXT_ID       INTEGER NOT NULL
);

-- Photo rights holders and photographers.
CREATE TABLE COPYRIGHTS (
    COPYRIGHT_ID INTEGER PRIMARY KEY,
    OWNER        TEXT NOT NULL
);

CREATE TABLE FOTOGRAFEN (
    FOTOGRAF_ID INTEGER PRIMARY KEY,
    NAME        TEXT NOT NULL
);

-- Deficiency photos; the image itself is assets/Images/<SCHADBILD_ID>.jpg.
CREATE TABLE FOTOS (
    FOTO_ID      INTEGER PRIMARY KEY,
    PFLANZE_ID   INTEGER NOT NULL REFERENCES PFLANZEN (PFLANZE_ID),
    COPYRIGHT_ID INTEGER REFERENCES COPYRIGHTS (COPYRIGHT_ID),
    FOTOGRAF_ID  INTEGER REFERENCES FOTOGRAFEN (FOTOGRAF_ID)
);

-- Deficiencies: one crop, one cause, a symptom text and a reason text.
CREATE TABLE SCHADBILDER (
    SCHADBILD_ID    INTEGER PRIMARY KEY,
    PFLANZE_ID      INTEGER NOT NULL REFERENCES PFLANZEN (PFLANZE_ID),
    SCHADURSDT_ID   INTEGER NOT NULL REFERENCES SCHADURSACHE_DETAILS (SCHADURSDT_ID),
    TEXT_ID_SYMPTOM INTEGER NOT NULL,
    TEXT_ID_REASON  INTEGER NOT NULL,
    FOTO_ID         INTEGER REFERENCES FOTOS (FOTO_ID)
);

-- Where each deficiency shows which symptom (one row per symptom/location detail pair).
CREATE TABLE SCHADSYMPTOMORT (
    SCHADBILD_ID  INTEGER NOT NULL REFERENCES SCHADBILDER (SCHADBILD_ID),
    SCHADSYMPT_ID INTEGER NOT NULL REFERENCES SCHADSYMPTOME (SCHADSYMPT_ID),
    SCHADORTDT_ID INTEGER NOT NULL REFERENCES SCHADENSORT_DETAILS (SCHADORTDT_ID),
    PRIMARY KEY (SCHADBILD_ID, SCHADSYMPT_ID, SCHADORTDT_ID)
);

-- What each nutrient is important for, per crop (crop code + nutrient).
CREATE TABLE PHOSYN_DATA (
    PHOS_PLANT_ID        INTEGER NOT NULL,
    NAEHRSTOFF_ID        INTEGER NOT NULL REFERENCES NAEHRSTOFFE (NAEHRSTOFF_ID),
    TEXT_ID_IMPORTANTFOR INTEGER NOT NULL,
    PRIMARY KEY (PHOS_PLANT_ID, NAEHRSTOFF_ID)
);

-- What makes a nutrient deficiency worse, per nutrient.
CREATE TABLE TEXTS_MADEWORSEBY (
    NAEHRSTOFF_ID INTEGER PRIMARY KEY REFERENCES NAEHRSTOFFE (NAEHRSTOFF_ID),
    TEXT_ID       INTEGER NOT NULL
);

-- ---------------------------------------------------------------------------------------------
-- Languages, user groups, countries
-- ---------------------------------------------------------------------------------------------

INSERT INTO LANGUAGES (LANG_ID, LANGUAGE_CODE) VALUES
    (1, 'EN'),   -- English
    (2, 'AR');   -- Arabic

INSERT INTO NutzerGruppen (NUTZERGRP_ID) VALUES
    (1),   -- rest of the world, Arabic-speaking markets
    (2);   -- United States

-- Id 82 switches the app to right-to-left layout.
INSERT INTO CountryCode (Id, Code, LanguageCode, Name, NUTZERGRP_ID, ProductSetCode) VALUES
    (1,  'row', 'EN', 'Rest of the World',    1, 'ROW'),
    (2,  'US',  'EN', 'United States',        2, 'US'),
    (82, 'AE',  'AR', 'United Arab Emirates', 1, 'AE');

-- ---------------------------------------------------------------------------------------------
-- Crops
-- ---------------------------------------------------------------------------------------------

INSERT INTO PFLANZEN (PFLANZE_ID, PHOS_PLANT_ID, TEXT_ID) VALUES
    (1, 101, 1001),   -- wheat
    (2, 102, 1002),   -- maize
    (3, 103, 1003),   -- potato
    (4, 104, 1004),   -- tomato
    (5, 105, 1005);   -- rice

INSERT INTO PlantDetail (PFLANZE_ID, ImageName) VALUES
    (1, 'crop_wheat.png'),
    (2, 'crop_maize.png'),
    (3, 'crop_potato.png'),
    (4, 'crop_tomato.png'),
    (5, 'crop_rice.png');

-- Group 1: wheat, maize, rice. Group 2: wheat, maize, potato, tomato.
INSERT INTO NUTZERGRUPPEN_PFLANZEN (NUTZERGRP_ID, PFLANZE_ID) VALUES
    (1, 1), (1, 2), (1, 5),
    (2, 1), (2, 2), (2, 3), (2, 4);

-- In the US product set maize is called corn.
INSERT INTO AlternativeCropName (ProductSetCode, PHOS_PLANT_ID, AlternativeText) VALUES
    ('US', 102, 'Corn');

-- ---------------------------------------------------------------------------------------------
-- Nutrients, causes, symptoms, locations
-- ---------------------------------------------------------------------------------------------

INSERT INTO NAEHRSTOFFE (NAEHRSTOFF_ID, TEXT_ID, Abbreviation) VALUES
    (1, 1101, 'N'),
    (2, 1102, 'P'),
    (3, 1103, 'K'),
    (4, 1104, 'Mg'),
    (5, 1105, 'Zn');

INSERT INTO SCHADURSACHE_DETAILS (SCHADURSDT_ID, TEXT_ID) VALUES
    (41, 1541),   -- nitrogen deficiency
    (42, 1542),   -- phosphorus deficiency
    (43, 1543),   -- potassium deficiency
    (44, 1544),   -- magnesium deficiency
    (45, 1545);   -- zinc deficiency

INSERT INTO NAEHRSTOFF_URSACHE_DETAILS (SCHADURSDT_ID, NAEHRSTOFF_ID) VALUES
    (41, 1), (42, 2), (43, 3), (44, 4), (45, 5);

INSERT INTO SCHADSYMPTOME (SCHADSYMPT_ID, TEXT_ID) VALUES
    (11, 1211),   -- yellowing
    (12, 1212),   -- purple colour
    (13, 1213),   -- scorched edges
    (14, 1214),   -- stunted growth
    (15, 1215);   -- white stripes

INSERT INTO SCHADENSORTE (SCHAD_ORT_ID, TEXT_ID) VALUES
    (21, 1321),   -- leaves
    (22, 1322),   -- stem
    (23, 1323);   -- whole plant

INSERT INTO SCHADENSORT_DETAILS (SCHADORTDT_ID, SCHAD_ORT_ID, TEXT_ID) VALUES
    (31, 21, 1431),   -- older leaves
    (32, 21, 1432),   -- leaf margins
    (33, 21, 1433),   -- between the veins
    (34, 22, 1434),   -- stem base
    (35, 23, 1435),   -- plant height
    (36, 21, 1436);   -- young leaves

-- ---------------------------------------------------------------------------------------------
-- Photo credits
-- ---------------------------------------------------------------------------------------------

INSERT INTO COPYRIGHTS (COPYRIGHT_ID, OWNER) VALUES
    (1, 'Open Crop Photo Archive'),
    (2, 'Demonstration Field Trials');

INSERT INTO FOTOGRAFEN (FOTOGRAF_ID, NAME) VALUES
    (1, 'Anna Field'),
    (2, 'Omar Grove'),
    (3, 'Lena Meadow');

INSERT INTO FOTOS (FOTO_ID, PFLANZE_ID, COPYRIGHT_ID, FOTOGRAF_ID) VALUES
    (301, 1, 1, 1),
    (302, 1, 1, 2),
    (303, 1, 2, 3),
    (304, 1, 2, 1),
    (305, 2, 1, 2),
    (306, 2, 2, 3),
    (307, 3, 1, 1);

-- ---------------------------------------------------------------------------------------------
-- Deficiencies
-- ---------------------------------------------------------------------------------------------

INSERT INTO SCHADBILDER (SCHADBILD_ID, PFLANZE_ID, SCHADURSDT_ID, TEXT_ID_SYMPTOM, TEXT_ID_REASON, FOTO_ID) VALUES
    (201, 1, 41, 1601, 1701, 301),   -- wheat, nitrogen
    (202, 1, 42, 1602, 1702, 302),   -- wheat, phosphorus
    (203, 1, 43, 1603, 1703, 303),   -- wheat, potassium
    (204, 1, 44, 1604, 1704, 304),   -- wheat, magnesium
    (205, 2, 41, 1605, 1705, 305),   -- maize, nitrogen
    (206, 2, 45, 1606, 1706, 306),   -- maize, zinc
    (207, 3, 43, 1607, 1707, 307);   -- potato, potassium

-- Symptom and location detail of each deficiency.
INSERT INTO SCHADSYMPTOMORT (SCHADBILD_ID, SCHADSYMPT_ID, SCHADORTDT_ID) VALUES
    (201, 11, 31),   -- yellowing, older leaves
    (201, 14, 35),   -- stunted growth, plant height
    (202, 12, 34),   -- purple colour, stem base
    (202, 14, 35),   -- stunted growth, plant height
    (203, 13, 32),   -- scorched edges, leaf margins
    (204, 11, 33),   -- yellowing, between the veins
    (205, 11, 31),   -- yellowing, older leaves
    (206, 15, 36),   -- white stripes, young leaves
    (207, 13, 32);   -- scorched edges, leaf margins

-- "Important for" text per crop code and nutrient (one row for each crop/nutrient above).
INSERT INTO PHOSYN_DATA (PHOS_PLANT_ID, NAEHRSTOFF_ID, TEXT_ID_IMPORTANTFOR) VALUES
    (101, 1, 1801),
    (101, 2, 1802),
    (101, 3, 1803),
    (101, 4, 1804),
    (102, 1, 1805),
    (102, 5, 1806),
    (103, 3, 1807);

INSERT INTO TEXTS_MADEWORSEBY (NAEHRSTOFF_ID, TEXT_ID) VALUES
    (1, 1901),
    (2, 1902),
    (3, 1903),
    (4, 1904),
    (5, 1905);

-- ---------------------------------------------------------------------------------------------
-- Translations: English (LANG_ID 1)
-- ---------------------------------------------------------------------------------------------

INSERT INTO TEXT_TRANSLATIONS (TEXT_ID, LANG_ID, TRANSLATION) VALUES
    -- crops
    (1001, 1, 'Wheat'),
    (1002, 1, 'Maize'),
    (1003, 1, 'Potato'),
    (1004, 1, 'Tomato'),
    (1005, 1, 'Rice'),
    -- nutrients
    (1101, 1, 'Nitrogen'),
    (1102, 1, 'Phosphorus'),
    (1103, 1, 'Potassium'),
    (1104, 1, 'Magnesium'),
    (1105, 1, 'Zinc'),
    -- symptoms
    (1211, 1, 'Yellowing'),
    (1212, 1, 'Purple colour'),
    (1213, 1, 'Scorched edges'),
    (1214, 1, 'Stunted growth'),
    (1215, 1, 'White stripes'),
    -- locations
    (1321, 1, 'Leaves'),
    (1322, 1, 'Stem'),
    (1323, 1, 'Whole plant'),
    -- location details
    (1431, 1, 'Older leaves'),
    (1432, 1, 'Leaf margins'),
    (1433, 1, 'Between the veins'),
    (1434, 1, 'Stem base'),
    (1435, 1, 'Plant height'),
    (1436, 1, 'Young leaves'),
    -- causes
    (1541, 1, 'Nitrogen deficiency'),
    (1542, 1, 'Phosphorus deficiency'),
    (1543, 1, 'Potassium deficiency'),
    (1544, 1, 'Magnesium deficiency'),
    (1545, 1, 'Zinc deficiency'),
    -- deficiency symptom texts
    (1601, 1, 'Older leaves turn pale green to yellow, starting at the leaf tip. Plants stay short with few tillers.'),
    (1602, 1, 'Stems and leaf sheaths turn purple or reddish. Growth is slow and plants stay small.'),
    (1603, 1, 'The edges of older leaves turn yellow, then brown and dry, as if scorched.'),
    (1604, 1, 'Yellow stripes appear between the green veins of older leaves.'),
    (1605, 1, 'A yellow V-shape runs from the tip of older leaves along the midrib.'),
    (1606, 1, 'Broad white or pale yellow bands appear on both sides of the midrib of young leaves.'),
    (1607, 1, 'Older leaves show brown, scorched margins and may curl downwards.'),
    -- reasons
    (1701, 1, 'Nitrogen moves within the plant from old leaves to new growth when the supply is short.'),
    (1702, 1, 'Low soil phosphorus, or cold and wet soil, limits uptake by the roots.'),
    (1703, 1, 'Potassium moves to young tissue, so the oldest leaves show damage first.'),
    (1704, 1, 'Magnesium is part of chlorophyll; without it the tissue between the veins loses its green colour.'),
    (1705, 1, 'Fast growth uses up the nitrogen available in the soil.'),
    (1706, 1, 'A high soil pH or a high phosphorus level makes zinc less available to the roots.'),
    (1707, 1, 'Tubers need a lot of potassium, and light or sandy soils often cannot supply enough.'),
    -- important for (per crop and nutrient)
    (1801, 1, 'Nitrogen is important for tillering, leaf growth and grain protein.'),
    (1802, 1, 'Phosphorus is important for root development and early growth.'),
    (1803, 1, 'Potassium is important for stem strength and grain filling.'),
    (1804, 1, 'Magnesium is important for photosynthesis and healthy green leaves.'),
    (1805, 1, 'Nitrogen is important for leaf area and cob size.'),
    (1806, 1, 'Zinc is important for early growth and cob development.'),
    (1807, 1, 'Potassium is important for tuber size and storage quality.'),
    -- made worse by (per nutrient)
    (1901, 1, 'Heavy rain, waterlogging and soil low in organic matter.'),
    (1902, 1, 'Cold, wet or compacted soil, and acidic or very alkaline soil.'),
    (1903, 1, 'Sandy soil, drought and high yields that remove potassium.'),
    (1904, 1, 'Acidic sandy soil and large potassium applications.'),
    (1905, 1, 'A high soil pH, high phosphorus levels and cold soil.');

-- ---------------------------------------------------------------------------------------------
-- Translations: Arabic (LANG_ID 2)
-- ---------------------------------------------------------------------------------------------

INSERT INTO TEXT_TRANSLATIONS (TEXT_ID, LANG_ID, TRANSLATION) VALUES
    -- crops
    (1001, 2, 'قمح'),
    (1002, 2, 'ذرة'),
    (1003, 2, 'بطاطس'),
    (1004, 2, 'طماطم'),
    (1005, 2, 'أرز'),
    -- nutrients
    (1101, 2, 'نيتروجين'),
    (1102, 2, 'فوسفور'),
    (1103, 2, 'بوتاسيوم'),
    (1104, 2, 'مغنيسيوم'),
    (1105, 2, 'زنك'),
    -- symptoms
    (1211, 2, 'اصفرار'),
    (1212, 2, 'تلون أرجواني'),
    (1213, 2, 'احتراق الحواف'),
    (1214, 2, 'تقزم النمو'),
    (1215, 2, 'خطوط بيضاء'),
    -- locations
    (1321, 2, 'الأوراق'),
    (1322, 2, 'الساق'),
    (1323, 2, 'النبات كاملاً'),
    -- location details
    (1431, 2, 'الأوراق القديمة'),
    (1432, 2, 'حواف الأوراق'),
    (1433, 2, 'بين العروق'),
    (1434, 2, 'قاعدة الساق'),
    (1435, 2, 'ارتفاع النبات'),
    (1436, 2, 'الأوراق الحديثة'),
    -- causes
    (1541, 2, 'نقص النيتروجين'),
    (1542, 2, 'نقص الفوسفور'),
    (1543, 2, 'نقص البوتاسيوم'),
    (1544, 2, 'نقص المغنيسيوم'),
    (1545, 2, 'نقص الزنك'),
    -- deficiency symptom texts
    (1601, 2, 'تتحول الأوراق القديمة إلى الأخضر الباهت ثم الأصفر بدءاً من قمة الورقة. ويبقى النبات قصيراً بعدد قليل من الأشطاء.'),
    (1602, 2, 'تتلون السيقان وأغماد الأوراق باللون الأرجواني أو المحمر. ويكون النمو بطيئاً ويبقى النبات صغيراً.'),
    (1603, 2, 'تصفر حواف الأوراق القديمة ثم تصبح بنية وجافة كأنها محترقة.'),
    (1604, 2, 'تظهر خطوط صفراء بين العروق الخضراء في الأوراق القديمة.'),
    (1605, 2, 'يظهر اصفرار على شكل حرف V يمتد من قمة الأوراق القديمة على طول العرق الوسطي.'),
    (1606, 2, 'تظهر أشرطة عريضة بيضاء أو صفراء باهتة على جانبي العرق الوسطي في الأوراق الحديثة.'),
    (1607, 2, 'تظهر على الأوراق القديمة حواف بنية محترقة وقد تلتف إلى الأسفل.'),
    -- reasons
    (1701, 2, 'ينتقل النيتروجين داخل النبات من الأوراق القديمة إلى النمو الجديد عند نقص الإمداد.'),
    (1702, 2, 'انخفاض الفوسفور في التربة، أو برودة التربة ورطوبتها، يحد من امتصاص الجذور له.'),
    (1703, 2, 'ينتقل البوتاسيوم إلى الأنسجة الحديثة، لذلك تظهر الأضرار أولاً على أقدم الأوراق.'),
    (1704, 2, 'المغنيسيوم جزء من الكلوروفيل، وبدونه يفقد النسيج بين العروق لونه الأخضر.'),
    (1705, 2, 'النمو السريع يستهلك النيتروجين المتاح في التربة.'),
    (1706, 2, 'ارتفاع درجة حموضة التربة أو ارتفاع مستوى الفوسفور يقلل من توفر الزنك للجذور.'),
    (1707, 2, 'تحتاج الدرنات إلى كمية كبيرة من البوتاسيوم، وغالباً لا تستطيع التربة الخفيفة أو الرملية توفير ما يكفي.'),
    -- important for (per crop and nutrient)
    (1801, 2, 'النيتروجين مهم للتفريع ونمو الأوراق وبروتين الحبوب.'),
    (1802, 2, 'الفوسفور مهم لتطور الجذور والنمو المبكر.'),
    (1803, 2, 'البوتاسيوم مهم لقوة الساق وامتلاء الحبوب.'),
    (1804, 2, 'المغنيسيوم مهم لعملية التمثيل الضوئي ولأوراق خضراء سليمة.'),
    (1805, 2, 'النيتروجين مهم لمساحة الأوراق وحجم الكوز.'),
    (1806, 2, 'الزنك مهم للنمو المبكر وتطور الكوز.'),
    (1807, 2, 'البوتاسيوم مهم لحجم الدرنات وجودة تخزينها.'),
    -- made worse by (per nutrient)
    (1901, 2, 'الأمطار الغزيرة وتشبع التربة بالماء وانخفاض المادة العضوية في التربة.'),
    (1902, 2, 'التربة الباردة أو الرطبة أو المضغوطة، والتربة الحمضية أو شديدة القلوية.'),
    (1903, 2, 'التربة الرملية والجفاف والمحاصيل العالية التي تستنزف البوتاسيوم.'),
    (1904, 2, 'التربة الرملية الحمضية والإفراط في التسميد بالبوتاسيوم.'),
    (1905, 2, 'ارتفاع درجة حموضة التربة وارتفاع مستوى الفوسفور وبرودة التربة.');

COMMIT;
