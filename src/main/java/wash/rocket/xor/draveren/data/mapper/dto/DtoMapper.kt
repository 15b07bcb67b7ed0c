/*
 * Two-way converter: map turns F into T, and mapRevert turns T back into F.
 */
package wash.rocket.xor.draveren.data.mapper.dto

interface DtoMapper<F, T> {

    fun map(data: F): T

    fun mapRevert(data: T): F
}
