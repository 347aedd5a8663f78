/*
 * Names of configuration properties. Code such as DeviceDetectionHandler reads and writes a
 * Properties entry under a constant's toString(). For this enum that is the declared name, so
 * renaming a constant changes the stored key and leaves existing values unread.
 */
package unnamed;

public enum ConfigKey {
	ELIBERARE_TVA_COD,
	ELIBERARE_TVA_COTA,
	ELIBERARE_PRODUS_NUME,
	ELIBERARE_PRODUS_COD,
	ELIBERARE_PRODUS_CODDEPARTAMENT,
	CARD_CODCASA,
	CARD_NUME,
	COMISION_PROCENT,
	ORDER_IDENTIFIER,
	COMISION_TVA_COD,
	COMISION_TVA_COTA,
	COMISION_PRODUS_NUME,
	COMISION_PRODUS_COD,
	COMISION_PRODUS_CODDEPARTAMENT,
	ECR_TYPE,
	ecrSpeed,
	ecrPort,
	ECR_MAX_DPT,
	hashedPassword,
	SERIAL_TYPE,
	NATIVE_DIR,
	NATIVE_CHARSET,
	NATIVE_EXTENSIONS,
	PREVALIDARE_TYPE,
	PRICE_TYPE,
	SINGLEMODE_CMDFILE,
	SINGLEMODE_ANSWERFILE,
	RESIDENTMODE_ANSWERDIR,
	RESIDENTMODE_ANSWERFILE,
	NATIVE_DIR_MOVE,
	ANSWERFILE_TIMEFORMAT,
	ANSWERFILE_DATEFORMAT,
	nrLogic,
	paymentRemapping,
	fileAgeMillis,
	startMinimized,
	reducereNewStyle,
	resellerKeyDateFormat,
	reportXmlExternalFolderRoot,
	reportPeriodicExternalFolderRoot,
	licensePeriodPaidDays,
	answerInTheSameFile,
	tvaRemapping,
	syntaxType;
	
}
