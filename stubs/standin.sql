-- Data of the stand-in server (StandInServer.java): sales persons, their distributors (customers),
-- products, monthly targets, distributors' stock, secondary sales (distributor to shops), primary
-- purchases (company to distributor) and attendance. Quantities are in kg. Dates are set from the
-- current month, so the home screen's figures for this month have rows to sum.
CREATE TABLE sales_person (sales_person_id INT PRIMARY KEY, mobile_no VARCHAR(15) UNIQUE, password VARCHAR(30),
    sales_person_name VARCHAR(60), company_db VARCHAR(30), branch VARCHAR(20));
CREATE TABLE customer (customer_id INT PRIMARY KEY, customer_name VARCHAR(60), sales_person_id INT REFERENCES sales_person);
CREATE TABLE product (product_id INT PRIMARY KEY, product_name VARCHAR(60));
CREATE TABLE stock (customer_id INT REFERENCES customer, product_id INT REFERENCES product, stock_qty DECIMAL(10, 2),
    PRIMARY KEY (customer_id, product_id));
CREATE TABLE target (customer_id INT REFERENCES customer, product_id INT REFERENCES product, target_date DATE, target_qty DECIMAL(10, 2));
CREATE TABLE sales (customer_id INT REFERENCES customer, product_id INT REFERENCES product, sales_date DATE, sale_qty DECIMAL(10, 2));
CREATE TABLE purchase (customer_id INT REFERENCES customer, purchase_date DATE, purchase_qty DECIMAL(10, 2));
CREATE TABLE attendance (sales_person_id INT REFERENCES sales_person, customer_id INT REFERENCES customer,
    attendance_date DATE, work_details VARCHAR(500));

INSERT INTO sales_person VALUES (1, '9876543210', 'ravi@123', 'Ravi Kumar', 'sambash_chennai', 'Chennai'),
    (2, '9123456780', 'meena@123', 'Meena Sundaram', 'sambash_madurai', 'Madurai');
INSERT INTO customer VALUES (101, 'Sri Murugan Traders', 1), (102, 'Lakshmi Agencies', 1), (201, 'Meenakshi Stores', 2);
INSERT INTO product VALUES (1, 'Sambar Powder'), (2, 'Rasam Powder'), (3, 'Chilli Powder');
INSERT INTO stock VALUES (101, 1, 120), (101, 2, 80), (101, 3, 50), (102, 1, 60), (201, 1, 90);

SET @this_month = DATE_TRUNC('MONTH', CURRENT_DATE);
SET @last_month = DATEADD('MONTH', -1, @this_month);
-- Chilli Powder at Sri Murugan Traders has no target.
INSERT INTO target VALUES (101, 1, @this_month, 400), (101, 2, @this_month, 200), (102, 1, @this_month, 200),
    (201, 1, @this_month, 300), (101, 1, @last_month, 300);
INSERT INTO sales VALUES (101, 1, @this_month, 100), (101, 2, @this_month, 30), (101, 1, CURRENT_DATE, 50),
    (102, 1, CURRENT_DATE, 20), (201, 1, CURRENT_DATE, 75), (101, 1, @last_month, 70);
INSERT INTO purchase VALUES (101, @this_month, 300), (102, CURRENT_DATE, 100), (201, @this_month, 150), (101, @last_month, 500);
