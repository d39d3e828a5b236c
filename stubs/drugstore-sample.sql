-- Sample data for the stand-in of the DrugStore SQL Server used by the app's screens (DrugStoreServer, TDS 7.1
-- for jTDS, backed by H2; run after drugstore-schema.sql). The token ${today} becomes today's Solar Hijri date.

-- Listed by the screens: 1, 2, 3, 4. Filtered out: 5 (بستری), 6 (تکمیلی), 7 (Percent_Accept 0).
INSERT INTO dbo.Parsita_Insurance (Insurance_Code, Insurance_Name, Percent_Accept) VALUES
    (1, 'آزاد', 100),
    (2, 'تامین اجتماعی', 70),
    (3, 'خدمات درمانی', 70),
    (4, 'نیروهای مسلح', 90),
    (5, 'تامین اجتماعی بستری', 90),
    (6, 'بیمه تکمیلی دانا', 100),
    (7, 'کمیته امداد', 0);

-- 10089 is out of the list (Not_InList = 1) and never found.
INSERT INTO dbo.Parsita_Drugs (Code_P, Price, Drug_Name_EN, Drug_Name_Fa, Drug_Form_Fa, Dos1, Is_Health, Is_InGroup, Not_InList, [Rank]) VALUES
    ('10011', 12000, 'Acetaminophen 325mg Tab', 'استامینوفن ۳۲۵', 'قرص', '325mg', 0, 1, 0, 50),
    ('10012', 35000, 'Acetaminophen Codeine Tab', 'استامینوفن کدئین', 'قرص', '300/20mg', 0, 1, 0, 40),
    ('10025', 48000, 'Amoxicillin 500mg Cap', 'آموکسی سیلین ۵۰۰', 'کپسول', '500mg', 0, 1, 0, 45),
    ('10031', 27000, 'Ibuprofen 400mg Tab  ', 'ایبوپروفن ۴۰۰  ', 'قرص', '400mg', 0, 1, 0, 35),
    ('10047', 41000, 'Cetirizine 10mg Tab', 'سیتریزین ۱۰', 'قرص', '10mg', 0, 0, 0, 20),
    ('10052', 55000, 'Dextromethorphan Syrup', 'شربت دکسترومتورفان', 'شربت', '15mg/5ml', 0, 0, 0, 15),
    ('10063', 96000, 'Omeprazole 20mg Cap', 'امپرازول ۲۰', 'کپسول', '20mg', 0, 1, 0, 30),
    ('10078', 33000, 'Metformin 500mg Tab', 'متفورمین ۵۰۰', 'قرص', '500mg', 1, 1, 0, 25),
    ('10089', 18000, 'Ranitidine 150mg Tab', 'رانیتیدین ۱۵۰', 'قرص', '150mg', 0, 0, 1, 10);

INSERT INTO dbo.Parsita_Drugs_BarCodes (Code_P, BarCode) VALUES
    ('10011', '6260001110011'),
    ('10012', '6260001110012'),
    ('10025', '6260002220025'),
    ('10047', '6260003330047'),
    ('10063', '6260004440063'),
    ('10089', '6260005550089');

-- Today's visits (Radif 5 has no doctor, so the visits screen skips it) and older ones for the search.
INSERT INTO dbo.Parsita_Visit (Radif, Visit_Date, Insurance_Code, Insurance_Name, Sicker_Name, Doctor_Code, Doctor_Name,
        Date_Post, Time_Post, Price_Sicker, Price_Dept, Price_Maximum, Price_Total, Printed) VALUES
    (1, '1399/05/03', 2, 'تامین اجتماعی', 'رضا کریمی', '11223', 'دکتر حسین رحیمی', '1399/05/03', '10:20', 14400, 33600, 48000, 48000, 1),
    (2, '1399/05/03', 4, 'نیروهای مسلح', 'زهرا محمدی', '22334', 'دکتر مینا صادقی', '1399/05/03', '11:05', 3500, 31500, 35000, 35000, 1),
    (3, '1399/06/10', 3, 'خدمات درمانی', 'مهدی حسینی', '33445', 'دکتر علی نادری', '1399/06/10', '17:40', 28800, 67200, 96000, 96000, 1),
    (4, '${today}', 2, 'تامین اجتماعی', 'علی رضایی', '12345', 'دکتر محمد احمدی', '${today}', '9:15', 11700, 27300, 39000, 39000, 1),
    (5, '${today}', 3, 'خدمات درمانی', 'حسن نوری', '', '', '${today}', '9:40', 8100, 18900, 27000, 27000, 0),
    (6, '${today}', 1, 'آزاد', 'مریم کریمی', '54321', 'دکتر سارا موسوی', '${today}', '10:30', 41000, 0, 41000, 41000, 1);

INSERT INTO dbo.Parsita_Visit_Detail (Radif, Visit_Date, Detail_Kind, Code_P, Drug_Count, Drug_Name_Fa, Price_Total,
        Insurance_Code, Price_Dept, Row_No, Date_Post, Printed, Is_Active) VALUES
    (4, '${today}', 0, '10011', 1, 'استامینوفن ۳۲۵', 12000, 2, 0, 1, '${today}', 0, 1),
    (4, '${today}', 0, '10031', 1, 'ایبوپروفن ۴۰۰', 27000, 2, 0, 2, '${today}', 0, 1);
