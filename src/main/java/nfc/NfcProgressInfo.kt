package nfc

/**
 * Progress of a read: dataGroup is the jmrtd file id (257..272 DG1..DG16, 284 card access /
 * connecting, 285 SOD, 286 COM, 288 PACE, 289 BAC) and progress a percentage.
 */
class NfcProgressInfo(@JvmField val dataGroup: Short, @JvmField val progress: Int)
