-- Schema of the DrugStore database, for the stand-in of the DrugStore SQL Server used by the app's screens
-- (stubs/src/stubs/DrugStoreServer.java speaks enough TDS 7.1 for jTDS and runs this in H2, MSSQLServer mode).

-- LIKE and = ignore letter case, as under SQL Server's usual _CI_ collations (must come before the tables).
SET IGNORECASE TRUE;

CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;

-- Insurers; the screens list those with Percent_Accept > 0 that are not hospital (بستری) or complementary (تکمیلی).
CREATE TABLE dbo.Parsita_Insurance (
    Insurance_Code INT PRIMARY KEY,
    Insurance_Name NVARCHAR(100) NOT NULL,
    Percent_Accept INT NOT NULL DEFAULT 0
);

-- Drugs searched by Persian/English name, Code_P or barcode; Not_InList = 1 hides a drug.
CREATE TABLE dbo.Parsita_Drugs (
    Code_P NVARCHAR(20) PRIMARY KEY,
    Price DECIMAL(19, 4) NOT NULL DEFAULT 0, -- SQL Server's money: read back with four decimals, as 12000.0000
    Drug_Name_EN NVARCHAR(200) NOT NULL DEFAULT '',
    Drug_Name_Fa NVARCHAR(200) NOT NULL DEFAULT '',
    Drug_Form_Fa NVARCHAR(50) NOT NULL DEFAULT '',
    Dos1 NVARCHAR(50) NOT NULL DEFAULT '',
    Is_Health INT NOT NULL DEFAULT 0,
    Is_InGroup INT NOT NULL DEFAULT 0,
    Not_InList INT NOT NULL DEFAULT 0,
    [Rank] INT NOT NULL DEFAULT 0
);

CREATE TABLE dbo.Parsita_Drugs_BarCodes (
    Code_P NVARCHAR(20) NOT NULL,
    BarCode NVARCHAR(50) NOT NULL
);

-- Visits (prescriptions and sales). Dates are Solar Hijri text like 1405/09/26, zero-padded so that text order is date order.
-- The screens insert only Radif, Visit_Date, Insurance_Code, Insurance_Name, Sicker_Name and Printed.
CREATE TABLE dbo.Parsita_Visit (
    Radif INT NOT NULL,
    Visit_Date NVARCHAR(10) NOT NULL,
    Insurance_Code INT NOT NULL DEFAULT 0,
    Insurance_Name NVARCHAR(100) NOT NULL DEFAULT '',
    Sicker_Name NVARCHAR(100) NOT NULL DEFAULT '',
    Doctor_Code NVARCHAR(20) NOT NULL DEFAULT '',
    Doctor_Name NVARCHAR(100) DEFAULT '',
    Date_Post NVARCHAR(10) NOT NULL DEFAULT '',
    Time_Post NVARCHAR(5) NOT NULL DEFAULT '',
    Price_Sicker INT NOT NULL DEFAULT 0,
    Price_Dept INT NOT NULL DEFAULT 0,
    Price_Maximum INT NOT NULL DEFAULT 0,
    Price_Total INT NOT NULL DEFAULT 0,
    Printed INT NOT NULL DEFAULT 0
);

-- One drug of a visit, written by dbo.Insert_Drug_Visit_Detail in the order of its 13 arguments. The screens
-- always pass 0 for Detail_Kind, Price_Dept and Printed and 1 for Is_Active.
CREATE TABLE dbo.Parsita_Visit_Detail (
    Radif INT NOT NULL,
    Visit_Date NVARCHAR(10) NOT NULL,
    Detail_Kind INT NOT NULL DEFAULT 0,
    Code_P NVARCHAR(20) NOT NULL,
    Drug_Count INT NOT NULL,
    Drug_Name_Fa NVARCHAR(200) NOT NULL DEFAULT '',
    Price_Total BIGINT NOT NULL DEFAULT 0,
    Insurance_Code INT NOT NULL DEFAULT 0,
    Price_Dept BIGINT NOT NULL DEFAULT 0,
    Row_No INT NOT NULL,
    Date_Post NVARCHAR(10) NOT NULL DEFAULT '',
    Printed INT NOT NULL DEFAULT 0,
    Is_Active INT NOT NULL DEFAULT 1
);

-- SELECT [dbo].[New_ID]('date', insurance) → the next free visit number (largest Radif + 1, or 1).
CREATE ALIAS dbo.New_ID FOR 'stubs.DrugStoreServer.newId';
-- EXECUTE [dbo].[Insert_Drug_Visit_Detail] 13 arguments → one Parsita_Visit_Detail row.
CREATE ALIAS dbo.Insert_Drug_Visit_Detail FOR 'stubs.DrugStoreServer.insertDrugVisitDetail';
