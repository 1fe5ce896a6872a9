-- Stand-in database of the MAQSUM web service and of the Oracle database that Access writes to (H2, Oracle mode).
CREATE TABLE tb_cuentas (cod_cuenta NUMBER(10) PRIMARY KEY, nombre VARCHAR2(100), url_image VARCHAR2(100));
CREATE SEQUENCE sq_usuarios START WITH 100;
CREATE TABLE tb_usuarios (cod_usuario NUMBER(10) PRIMARY KEY, usuario VARCHAR2(100), email VARCHAR2(100), clave VARCHAR2(100),
  ubicacion_latitud VARCHAR2(30), ubicacion_longitud VARCHAR2(30), ubicacion_fecha DATE);
CREATE TABLE tb_categorias (cod_categoria NUMBER(10) PRIMARY KEY, cod_cuenta NUMBER(10), descripcion VARCHAR2(100));
CREATE TABLE tb_subcategorias (cod_subcategoria NUMBER(10) PRIMARY KEY, cod_categoria NUMBER(10), descripcion VARCHAR2(100), destacado VARCHAR2(1));
CREATE TABLE tb_articulos (cod_articulo NUMBER(10) PRIMARY KEY, cod_cuenta NUMBER(10), cod_subcategoria NUMBER(10), url VARCHAR2(100),
  descripcion VARCHAR2(200), num_parte VARCHAR2(50), peso NUMBER(10,2), stock_actual NUMBER(10), precio NUMBER(10,2),
  destacado VARCHAR2(1), oferta VARCHAR2(1), precio_oferta NUMBER(10,2), descuento NUMBER(5,2), remate VARCHAR2(1),
  caracteristicas VARCHAR2(1000));
CREATE SEQUENCE SQ_HISTORIAL_DET;
CREATE TABLE tb_historial_det (cod NUMBER(10) PRIMARY KEY, subcat_dest VARCHAR2(1), cod_usuario NUMBER(10), fecha DATE,
  tipo VARCHAR2(50), criterio VARCHAR2(200), items NUMBER(10), tiempo_ms NUMBER(10), latitud VARCHAR2(30), longitud VARCHAR2(30),
  cod_categoria VARCHAR2(100), cod_subcategoria VARCHAR2(100), cod_articulo VARCHAR2(50), pagina VARCHAR2(20));

INSERT INTO tb_cuentas VALUES (5, 'MAQSUM', 'maqsum.png');
INSERT INTO tb_cuentas VALUES (7, 'PINTURAS DEL VALLE', 'valle.png');
INSERT INTO tb_usuarios (cod_usuario, usuario, email, clave) VALUES (17, 'vendedor', 'vendedor@maqsum.ec', 'clave17');

INSERT INTO tb_categorias VALUES (1, 5, 'HERRAMIENTAS');
INSERT INTO tb_categorias VALUES (2, 5, 'ELECTRICIDAD');
INSERT INTO tb_categorias VALUES (3, 7, 'PINTURAS');
INSERT INTO tb_subcategorias VALUES (11, 1, 'MANUALES', 'S');
INSERT INTO tb_subcategorias VALUES (12, 1, 'ELECTRICAS', 'N');
INSERT INTO tb_subcategorias VALUES (21, 2, 'CABLES', 'N');
INSERT INTO tb_subcategorias VALUES (22, 2, 'ILUMINACION', 'S');
INSERT INTO tb_subcategorias VALUES (31, 3, 'ESMALTES', 'N');
INSERT INTO tb_articulos VALUES (1001, 5, 11, 'a1001.jpg', 'MARTILLO DE UNA 16 OZ', 'MQ-1001', 0.20, 12, 67.25, 'N', 'N', NULL, 0, 'N', 'Martillo de una 16 oz de uso profesional.');
INSERT INTO tb_articulos VALUES (1002, 5, 11, NULL, 'DESTORNILLADOR PLANO 6 PULG', 'MQ-1002', 0.80, 19, 71.50, 'N', 'N', NULL, 0, 'S', 'Destornillador plano 6 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1003, 5, 11, 'a1003.jpg', 'ALICATE UNIVERSAL 8 PULG', 'MQ-1003', 1.40, 26, 3.50, 'N', 'N', NULL, 0, 'N', 'Alicate universal 8 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1004, 5, 11, 'a1004.jpg', 'LLAVE INGLESA 10 PULG', 'MQ-1004', 2.00, 33, 7.75, 'N', 'S', 6.98, 0, 'N', 'Llave inglesa 10 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1005, 5, 11, NULL, 'SERRUCHO 20 PULG', 'MQ-1005', 2.60, 40, 12.00, 'S', 'N', NULL, 0, 'S', 'Serrucho 20 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1006, 5, 11, 'a1006.jpg', 'FLEXOMETRO 5 M', 'MQ-1006', 3.20, 7, 16.25, 'N', 'N', NULL, 0, 'N', 'Flexometro 5 m de uso profesional.');
INSERT INTO tb_articulos VALUES (1007, 5, 11, 'a1007.jpg', 'NIVEL DE ALUMINIO 24 PULG', 'MQ-1007', 3.80, 14, 20.50, 'N', 'N', NULL, 0, 'N', 'Nivel de aluminio 24 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1008, 5, 12, NULL, 'TALADRO PERCUTOR 650 W', 'MQ-1008', 0.20, 21, 24.75, 'N', 'S', 22.28, 0, 'S', 'Taladro percutor 650 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1009, 5, 12, 'a1009.jpg', 'AMOLADORA 4 1/2 PULG', 'MQ-1009', 0.80, 28, 29.00, 'N', 'N', NULL, 0, 'N', 'Amoladora 4 1/2 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1010, 5, 12, 'a1010.jpg', 'SIERRA CALADORA 500 W', 'MQ-1010', 1.40, 35, 33.25, 'S', 'N', NULL, 0, 'N', 'Sierra caladora 500 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1011, 5, 12, NULL, 'LIJADORA ORBITAL 200 W', 'MQ-1011', 2.00, 42, 37.50, 'N', 'N', NULL, 0, 'S', 'Lijadora orbital 200 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1012, 5, 12, 'a1012.jpg', 'ATORNILLADOR INALAMBRICO 12 V', 'MQ-1012', 2.60, 9, 41.75, 'N', 'S', 37.58, 0, 'N', 'Atornillador inalambrico 12 v de uso profesional.');
INSERT INTO tb_articulos VALUES (1013, 5, 12, 'a1013.jpg', 'PISTOLA DE CALOR 1500 W', 'MQ-1013', 3.20, 16, 46.00, 'N', 'N', NULL, 0, 'N', 'Pistola de calor 1500 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1014, 5, 21, NULL, 'CABLE SOLIDO 12 AWG ROLLO', 'MQ-1014', 3.80, 23, 50.25, 'N', 'N', NULL, 0, 'S', 'Cable solido 12 awg rollo de uso profesional.');
INSERT INTO tb_articulos VALUES (1015, 5, 21, 'a1015.jpg', 'CABLE FLEXIBLE 14 AWG ROLLO', 'MQ-1015', 0.20, 30, 54.50, 'S', 'N', NULL, 0, 'N', 'Cable flexible 14 awg rollo de uso profesional.');
INSERT INTO tb_articulos VALUES (1016, 5, 21, 'a1016.jpg', 'CABLE GEMELO 2X16 ROLLO', 'MQ-1016', 0.80, 37, 58.75, 'N', 'S', 52.88, 0, 'N', 'Cable gemelo 2x16 rollo de uso profesional.');
INSERT INTO tb_articulos VALUES (1017, 5, 21, NULL, 'EXTENSION 3 M', 'MQ-1017', 1.40, 44, 63.00, 'N', 'N', NULL, 0, 'S', 'Extension 3 m de uso profesional.');
INSERT INTO tb_articulos VALUES (1018, 5, 21, 'a1018.jpg', 'CINTA AISLANTE NEGRA', 'MQ-1018', 2.00, 11, 67.25, 'N', 'N', NULL, 0, 'N', 'Cinta aislante negra de uso profesional.');
INSERT INTO tb_articulos VALUES (1019, 5, 22, 'a1019.jpg', 'FOCO LED 9 W', 'MQ-1019', 2.60, 18, 71.50, 'N', 'N', NULL, 0, 'N', 'Foco led 9 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1020, 5, 22, NULL, 'FOCO LED 12 W', 'MQ-1020', 3.20, 25, 3.50, 'S', 'S', 3.15, 0, 'S', 'Foco led 12 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1021, 5, 22, 'a1021.jpg', 'TUBO LED 18 W', 'MQ-1021', 3.80, 32, 7.75, 'N', 'N', NULL, 0, 'N', 'Tubo led 18 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1022, 5, 22, 'a1022.jpg', 'REFLECTOR LED 50 W', 'MQ-1022', 0.20, 39, 12.00, 'N', 'N', NULL, 0, 'N', 'Reflector led 50 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1023, 5, 22, NULL, 'LAMPARA DE EMERGENCIA', 'MQ-1023', 0.80, 6, 16.25, 'N', 'N', NULL, 0, 'S', 'Lampara de emergencia de uso profesional.');
INSERT INTO tb_articulos VALUES (1024, 5, 22, 'a1024.jpg', 'PLAFON LED 24 W', 'MQ-1024', 1.40, 13, 20.50, 'N', 'S', 18.45, 0, 'N', 'Plafon led 24 w de uso profesional.');
INSERT INTO tb_articulos VALUES (1025, 5, 22, 'a1025.jpg', 'BOQUILLA DE PORCELANA', 'MQ-1025', 2.00, 20, 24.75, 'S', 'N', NULL, 0, 'N', 'Boquilla de porcelana de uso profesional.');
INSERT INTO tb_articulos VALUES (1026, 7, 31, NULL, 'ESMALTE BLANCO GALON', 'MQ-1026', 2.60, 27, 29.00, 'N', 'N', NULL, 0, 'S', 'Esmalte blanco galon de uso profesional.');
INSERT INTO tb_articulos VALUES (1027, 7, 31, 'a1027.jpg', 'ESMALTE NEGRO GALON', 'MQ-1027', 3.20, 34, 33.25, 'N', 'N', NULL, 0, 'N', 'Esmalte negro galon de uso profesional.');
INSERT INTO tb_articulos VALUES (1028, 7, 31, 'a1028.jpg', 'ESMALTE ROJO LITRO', 'MQ-1028', 3.80, 41, 37.50, 'N', 'S', 33.75, 0, 'N', 'Esmalte rojo litro de uso profesional.');
INSERT INTO tb_articulos VALUES (1029, 7, 31, NULL, 'THINNER LITRO', 'MQ-1029', 0.20, 8, 41.75, 'N', 'N', NULL, 0, 'S', 'Thinner litro de uso profesional.');
INSERT INTO tb_articulos VALUES (1030, 7, 31, 'a1030.jpg', 'BROCHA 2 PULG', 'MQ-1030', 0.80, 15, 46.00, 'S', 'N', NULL, 0, 'N', 'Brocha 2 pulg de uso profesional.');
INSERT INTO tb_articulos VALUES (1031, 7, 31, 'a1031.jpg', 'RODILLO 9 PULG', 'MQ-1031', 1.40, 22, 50.25, 'N', 'N', NULL, 0, 'N', 'Rodillo 9 pulg de uso profesional.');

-- Carts: one open cart ('A') per user and store; an order turns it into a numbered order/invoice ('P').
CREATE SEQUENCE sq_carritos START WITH 500;
CREATE SEQUENCE sq_pedidos START WITH 3000;
CREATE TABLE tb_carritos (cod_carrito NUMBER(10) PRIMARY KEY, cod_usuario NUMBER(10), cod_cuenta NUMBER(10), estado VARCHAR2(1) DEFAULT 'A',
  fecha DATE DEFAULT SYSDATE, num_pedido NUMBER(10), num_factura VARCHAR2(20), descuento NUMBER(5,2) DEFAULT 0,
  comentario VARCHAR2(200), transporte VARCHAR2(100), ruc VARCHAR2(20), razon_social VARCHAR2(200));
CREATE TABLE tb_carrito_det (cod_carrito NUMBER(10), cod_articulo NUMBER(10), cantidad NUMBER(10,2), precio NUMBER(10,2),
  descuento NUMBER(5,2) DEFAULT 0, descripcion VARCHAR2(200), latitud VARCHAR2(30), longitud VARCHAR2(30),
  PRIMARY KEY (cod_carrito, cod_articulo));

INSERT INTO tb_carritos (cod_carrito, cod_usuario, cod_cuenta, estado) VALUES (401, 17, 7, 'A');
INSERT INTO tb_carrito_det (cod_carrito, cod_articulo, cantidad, precio) VALUES (401, 1026, 2, 37.25);
INSERT INTO tb_carritos (cod_carrito, cod_usuario, cod_cuenta, estado, fecha, num_pedido, num_factura, descuento) VALUES (402, 17, 5, 'P', DATE '2026-11-20', 2001, '001-001-0002001', 10);
INSERT INTO tb_carrito_det (cod_carrito, cod_articulo, cantidad, precio) VALUES (402, 1002, 3, 16.25);
INSERT INTO tb_carrito_det (cod_carrito, cod_articulo, cantidad, precio, descuento) VALUES (402, 1014, 1, 67.25, 10);

-- Clients: the user's billing records (indicador 'datos', with their business flags) and shipping records ('envio').
-- A record named NUEVO is a client whose request is still pending.
CREATE SEQUENCE sq_datos START WITH 810;
CREATE TABLE tb_datos (cod_dato NUMBER(10) PRIMARY KEY, cod_usuario NUMBER(10), indicador VARCHAR2(10), nombre VARCHAR2(200),
  tipo VARCHAR2(2), cedula VARCHAR2(20), pais VARCHAR2(5), ciudad VARCHAR2(5), direccion VARCHAR2(300), t_fijo VARCHAR2(20),
  t_movil VARCHAR2(20), cod_cliente VARCHAR2(20), correo VARCHAR2(100), representante VARCHAR2(200), banco VARCHAR2(100),
  num_cuenta VARCHAR2(30), tipo_cuenta VARCHAR2(30), ferreteria_liviana VARCHAR2(1) DEFAULT 'N', ferreteria_industrial VARCHAR2(1) DEFAULT 'N',
  plasticos VARCHAR2(1) DEFAULT 'N', casa_hogar VARCHAR2(1) DEFAULT 'N', aceites_lubriantes VARCHAR2(1) DEFAULT 'N',
  respuestos_automotrices VARCHAR2(1) DEFAULT 'N', materiales_de_construccion VARCHAR2(1) DEFAULT 'N',
  insumos_agricolas VARCHAR2(1) DEFAULT 'N', pezca VARCHAR2(1) DEFAULT 'N', estado VARCHAR2(20) DEFAULT 'ACTIVO');
ALTER TABLE tb_carritos ADD cod_dato NUMBER(10);
ALTER TABLE tb_carritos ADD cod_dato_envio NUMBER(10);

INSERT INTO tb_usuarios (cod_usuario, usuario, email, clave) VALUES (18, 'cajero', 'cajero@maqsum.ec', 'clave18');
INSERT INTO tb_datos (cod_dato, cod_usuario, indicador, nombre, tipo, cedula, pais, ciudad, direccion, t_fijo, t_movil, cod_cliente,
  correo, representante, banco, num_cuenta, tipo_cuenta, ferreteria_liviana, plasticos)
  VALUES (801, 18, 'datos', 'FERRETERIA EL PERNO', '1', '1790012345001', '1', '1', 'AV. AMAZONAS N34-120 Y NACIONES UNIDAS',
  '022456789', '0991234567', 'C-801', 'perno@correo.ec', 'LUIS MORA', 'PICHINCHA', '2201234567', 'Corriente', 'S', 'S');
INSERT INTO tb_datos (cod_dato, cod_usuario, indicador, nombre, tipo, cedula, pais, ciudad, direccion, t_fijo, t_movil, estado)
  VALUES (802, 18, 'datos', 'NUEVO', '2', '1712345678', '1', '2', 'CALLE 10 DE AGOSTO Y GARCIA MORENO, LOCAL 4', '042345678', '0987654321', 'PENDIENTE');

-- Payments against a purchase, and client visits.
CREATE SEQUENCE sq_pagos START WITH 900;
CREATE TABLE tb_pagos (cod_pago NUMBER(10) PRIMARY KEY, cod_usuario NUMBER(10), cod_carrito NUMBER(10), forma_pago VARCHAR2(50),
  banco VARCHAR2(100), num_cuenta VARCHAR2(30), valor VARCHAR2(20), fecha VARCHAR2(20), documento VARCHAR2(50));
CREATE SEQUENCE sq_visitas START WITH 700;
CREATE TABLE tb_visitas (cod_visita NUMBER(10) PRIMARY KEY, cod_usuario NUMBER(10), fecha DATE, latitud VARCHAR2(30),
  longitud VARCHAR2(30), tipo VARCHAR2(50), nombre VARCHAR2(200), cod_dato NUMBER(10));
